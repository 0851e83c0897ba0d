/*
 * Builds a toast from a stored context and shows it on the main thread, posting to the main looper
 * when called from another thread.
 */
package ui.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.util.AppUtils;

public class ToastMessage implements MessageBuilder {

    private String text;
    /**
     * Left unset this is 0, the value of Toast.LENGTH_SHORT.
     */
    int duration;
    private Context context;

    ToastMessage(Context context) {
        this.context = context;
    }

    @Override
    public void show() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The text and duration are read when the task runs, so a posted toast uses the
                // values held at that moment.
                Toast.makeText(context, text, duration).show();
            }
        };
        if (AppUtils.isOnMainThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    @Override
    public MessageBuilder setDuration(Duration duration) {
        // INDEFINITE has no toast equivalent and falls to the default, LENGTH_LONG.
        switch (duration) {
            case SHORT:
                this.duration = Toast.LENGTH_SHORT;
                break;
            default:
                this.duration = Toast.LENGTH_LONG;
        }
        return this;
    }

    @Override
    public MessageBuilder setText(String id) {
        this.text = id;
        return this;
    }

    @Override
    public MessageBuilder setTextResource(int res) {
        this.text = context.getString(res);
        return this;
    }

}
