package app.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import app.api.ApiEndpoint;
import app.network.http.UriSanitizer;
import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.Logger;

import http.interceptors.ApiClient;

import session.PlatformSession;
import session.Role;
import session.User;
import session.UserKt;
import session.UserManager;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Issue authenticated requests.
 */

public class EbApiRequest extends ApiRequest {

    /**
     * The shared http client instance.
     */
    protected static OkHttpClient sharedAuthClient;
    /**
     * The user manager.
     */
    private final UserManager userManager;
    /**
     * The endpoint
     */
    private final ApiEndpoint endpoint;
    /**
     * Whether to sync user role.
     */
    private boolean syncUserRole = false;

    /**
     * Create a new instance.
     *
     * @param appContext the app context
     * @param endpoint   the request endpoint
     */
    protected EbApiRequest(Context appContext, ApiEndpoint endpoint) {

        this(appContext,
                ProductCore.getInstance().getComponent(AppInfoProvider.class),
                ProductCore.getInstance().getComponent(UserManager.class),
                endpoint, endpoint.getUrl());
    }

    @NonNull
    public static EbApiRequest create(ApiEndpoint endpoint) {
        Context context = Controller.getAppContext();
        return new EbApiRequest(context, endpoint);
    }

    /**
     * The constructor.
     *
     * @param context     the context
     * @param appInfo     the info provider instance
     * @param userManager the user manager instance
     * @param endpoint    the endpoint
     * @param method      the request URL.
     */
    protected EbApiRequest(@NonNull Context context,
                           @NonNull AppInfoProvider appInfo,
                           @NonNull UserManager userManager,
                           @NonNull ApiEndpoint endpoint,
                           @NonNull String method) {

        super(context, method, appInfo);
        this.endpoint = endpoint;
        this.userManager = userManager;
    }

    /**
     * Hook to enable adding extra authentication parameters to query string.
     */
    private void appendAuth(Uri.Builder builder) {
        // Signing happens only for secure endpoints, and only when an API key is available.
        // Otherwise the URL is returned unsigned.
        if (endpoint.isSecure()) {
            if (ApiRequestSigner.hasApiKey()) {
                // A fresh random id makes every built URL, and so every signature, different. Each
                // call to buildUrl therefore produces a new URL.
                builder.appendQueryParameter("id", UUID.randomUUID().toString());

                if ("POST".equals(httpMethod)) {
                    RequestBody body = getBody();
                    // The content length is -1 when there is no body or its length cannot be
                    // computed. The server sees that same value in the cl parameter.
                    long len = -1;
                    if (body != null) {
                        try {
                            len = body.contentLength();
                        } catch (IOException ignored) {
                        }
                    }
                    builder.appendQueryParameter("cl", String.valueOf(len));
                }

                try {
                    // URL.getFile gives the path plus query as built so far. Auth must be appended
                    // last so it is not part of the signed string. A parameter appended after this
                    // point would not be covered by the signature.
                    URL url = new URL(builder.toString());
                    String signed = ApiRequestSigner.signRequest(url.getFile());
                    builder.appendQueryParameter("auth", signed);
                } catch (MalformedURLException ignore) {
                    Logger.debug("EbApiRequest", ignore.getMessage());
                }
            }
        }
    }

    /**
     * Build http client.
     *
     * @return the client.
     */
    @Override
    @NonNull
    protected OkHttpClient getClient() {
        // The auth client is derived from the base shared client, so the base client is always
        // created first. It is also shared by every request that needs a token.
        OkHttpClient client = super.getClient();
        if (needsAuthToken()) {
            if (sharedAuthClient == null) {
                ApiClient.Builder b = new ApiClient.Builder(client.newBuilder());
                b.withAccessTokenInterceptor(userManager)
                        .withRefreshTokenInterceptor(userManager, model,
                                ApiEndpoint.getBaseUrl(), new JsonResponseHandler())
                        .withHttpsUpgrade();
                sharedAuthClient = b.build();
            }
            client = sharedAuthClient;
        }
        return client;
    }

    /**
     * Build the URL uri
     *
     * @return uri
     */
    @Override
    @NonNull
    public Uri buildUrl() {

        Uri uri = super.buildUrl();

        Uri.Builder builder = uri.buildUpon();

        // Only POST requests fail early when no token is available. Other methods go ahead and
        // rely on the client's interceptors.
        if (getMethod().equals("POST") && this.needsAuthToken()) {
            PlatformSession account = UserKt.getMainAccount(userManager);
            String accessToken = null;
            if (account != null) {
                accessToken = account.getToken();
            }
            if (TextUtils.isEmpty(accessToken)) {
                throw new IllegalStateException("Request (" +
                        UriSanitizer.sanitize(uri)
                        + ") needs a token but no token is set");
            }
        }

        // include optional API param to restrict the response to the given role
        if (syncUserRole) {
            // A role stored in preferences wins. Otherwise a role is taken only when the session
            // has exactly one. With none or several roles, no role parameter is sent.
            String role = (String) SyncPrefs.getPreference("Sync_user_game_role", "");
            if (TextUtils.isEmpty(role)) {
                User session = userManager.getSession();
                if (session != null) {
                    List<Role> roles = session.getRoles();
                    if (roles.size() == 1) {
                        role = roles.get(0).getName();
                    }
                }
            }

            if (AppUtils.isNotEmpty(role)) {
                builder.appendQueryParameter("role", role);
            }
        }
        // Auth comes after every other query parameter, including role, so that all of them are
        // covered by the signature.
        this.appendAuth(builder);
        return builder.build();
    }

    /**
     * @return whether we require an authentication token
     */
    protected boolean needsAuthToken() {
        return endpoint.needsAuthToken();
    }

    /**
     * Set to sync the user role rather than delegating to the API and
     * letting it determine the role from the user.
     *
     * @return self
     */
    public EbApiRequest withSyncUserRole() {
        this.syncUserRole = true;
        return this;
    }
}
