/*
 * Fluent interface for a short user message: the setters return the builder, then show displays
 * it.
 */
package ui.feedback;

public interface MessageBuilder {

    enum Duration {
        SHORT,
        LONG,
        INDEFINITE
    }

    void show();

    MessageBuilder setText(String text);
    MessageBuilder setDuration(Duration duration);
    MessageBuilder setTextResource(int res);

}
