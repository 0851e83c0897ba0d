package app.sync;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.io.IOException;

import http.interceptors.ApiClient;

import okhttp3.Request;

import app.util.Logger;

/**
 * Performs an HTTP request to fetch the ETag header of the provided URL.
 */
public class EtagFetcher {

    static public class EtagResult {
        public String etag = null;
    }

    /**
     * Performs a HTTP call to get the header from the server.
     */

    public static EtagResult fetchEtag(String url) {
        EtagResult result = new EtagResult();

        try {

            AppInfoProvider appInfo = ProductCore.getInstance().getComponent(AppInfoProvider.class);


            // A HEAD request fetches only headers; with no ETag header the result holds null.
            result.etag = new ApiClient.Builder().withDefaults()
                    .withAppHeaders(appInfo, true).build()
                    .newCall(new Request.Builder().url(url).head().addHeader("Accept", "*/*").build())
                    .execute().header("ETag");


        } catch (IOException authException) {

            Logger.logInfo("HttpHeadRequest", "Http Error", authException);

        }

        return result;
    }
}
