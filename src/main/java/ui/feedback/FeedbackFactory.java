/*
 * Picks a snackbar or toast message builder for a given activity, view or context.
 */
package ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;

import app.resources.ViewIds;

public class FeedbackFactory {


    public static SnackbarBuilder fromActivity(Activity activity) {
        // The bottom container is tried first and the content root second. When neither is found
        // the result is null, which callers must check.
        View view = activity.findViewById(ViewIds.BOTTOM_CONTAINER);
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
        }
        if(view == null) {
            return null;
        }
        return new SnackbarMessage(view);
    }

    public static SnackbarBuilder fromView(View view) {
        return new SnackbarMessage(view);
    }

    public static MessageBuilder fromDefaultController() {
        return new ToastMessage(Controller.getAppContext());
    }

    public static MessageBuilder fromContext(Context context) {
        return new ToastMessage(context);
    }

}
