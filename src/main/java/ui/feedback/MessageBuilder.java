package ui.feedback;

/**
 * Fluent builder for a short user message; show() displays it.
 */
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

    /** The names the screens call for setText / setTextResource. */
    default MessageBuilder withMessage(String text) {
        return setText(text);
    }

    default MessageBuilder withMessageRes(int res) {
        return setTextResource(res);
    }

    default MessageBuilder text(String text) {
        return setText(text);
    }

    default MessageBuilder textRes(int res) {
        return setTextResource(res);
    }

    default MessageBuilder setMessage(String text) {
        return setText(text);
    }

    default MessageBuilder setMessage(int res) {
        return setTextResource(res);
    }

    default MessageBuilder message(int res) {
        return setTextResource(res);
    }

    default MessageBuilder fromContext(int res) {
        return setTextResource(res);
    }

    default MessageBuilder fromView(String text) {
        return setText(text);
    }

}
