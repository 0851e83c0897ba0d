package session;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform authentication session
 */
public class PlatformSession extends AuthSession {

  /**
   * Creates a platform session from a json response body.
   *
   * @param response    JSON response from the Authentication request.
   * @param currentTime The current timestamp to calculate session duration.
   */
  public PlatformSession(JSONObject response, long currentTime) throws JSONException {
    // Each getter throws JSONException when its key is missing, so no partial session is built.
    this.token = response.getString("token");
    // Duration is seconds from the response, made absolute. For example, currentTime 1000 and 3600
    // seconds give 3601000.
    this.expiresAt = currentTime + TimeUnit.SECONDS.toMillis(response.getInt("seconds"));
    this.refreshToken = response.getString("refresh");
    JSONObject json_user = response.getJSONObject("user");
    this.userId = json_user.getString("id");
  }

  /**
   * Creates a platform session from the provided credentials.
   *
   * @param userId       User identifier
   * @param token        Session access token
   * @param refreshToken Session refresh token, used to refresh the token
   * @param expires      Expiration time in millis
   */
  PlatformSession(long userId, String token, String refreshToken, long expires) {
    // Stored as a decimal string, the same form storeSessionCredentials parses back to a long.
    this.userId = String.valueOf(userId);
    this.token = token;
    this.refreshToken = refreshToken;
    this.expiresAt = expires;
  }

  /** {@inheritDoc} */
  @Override
  public String getToken() {
    return this.token;
  }

  /** {@inheritDoc} */
  @Override
  public long getExpiresAt() {
    return this.expiresAt;
  }

  /** {@inheritDoc} */
  @Override
  public String getType() {
    // Every PlatformSession has this type, so all of them are equal to each other.
    return "eb";
  }

  /** {@inheritDoc} */
  @Override
  public String getRefreshToken() {
    return this.refreshToken;
  }

  /** {@inheritDoc} */
  @Override
  public String getUserId() {
    return this.userId;
  }
}
