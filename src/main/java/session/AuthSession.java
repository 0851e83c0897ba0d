package session;

/**
 * Container for session authentication credentials.
 */
public abstract class AuthSession {
  protected String refreshToken;
  protected long expiresAt;
  protected String userId;
  protected String token;

  /**
   * Get a token for API access.
   */
  public String getToken() {
    return token;
  }

  /**
   * Returns when the session expires in millis.
   */
  public long getExpiresAt() {
    return expiresAt;
  }

  /**
   * Returns an identifying String for this Session Type.
   */
  public abstract String getType();

  /**
   * Token used to refresh access token.
   */
  public String getRefreshToken() {
    return refreshToken;
  }
  /**
   * Returns the user identifier associated with this session.
   */
  public String getUserId() {
    return userId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AuthSession that = (AuthSession) o;

    // Equality uses only the runtime class and getType(), so a set holds at most one session of
    // each type, whatever its tokens.
    return getType().equals(that.getType());

  }

  @Override
  public int hashCode() {
    // Matches equals by hashing only the type. A null type hashes to 0, but equals would throw on
    // it.
    return (getType() != null ? getType().hashCode() : 0) * 31;
  }
}
