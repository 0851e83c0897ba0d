/*
 * Social provider constants whose toString returns the lowercase key given to each; two of them
 * are deprecated.
 */
package app.sync;

public enum SocialProvider {
    NONE(""),
    @Deprecated
    FACEBOOK("facebook"),
    @Deprecated
    LINKEDIN("linkedin");

    private final String name;

    SocialProvider(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
