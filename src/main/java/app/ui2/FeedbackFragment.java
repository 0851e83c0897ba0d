/*
 * Builds a text field and a Post button. Posting stores the message locally for the session the
 * navigation names. It then starts a sync of that session's stream messages on the disk executor
 * and leaves the screen through the back navigation. Posting empty text shows an error instead and
 * stays.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.config2.AccessibilityStrings;
import app.favorites.LiveStreamMessageDao;
import app.resources.StringIds;
import app.sync.AppExecutors;
import app.sync.SessionSync;
import app.util.BackNavigation;

/**
 * Compose screen of a session's live stream ("/session_live_stream_compose"): the message is
 * stored for the stream of the navigation's session and synced, and the screen closes.
 */
public class FeedbackFragment extends LifecycleFragment {

    /**
     * Created in onCreateView and read only by postMessage, which the button can call only after
     * the view exists.
     */
    private EditText messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(container.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        messageText = new EditText(container.getContext());
        root.addView(messageText);
        Button post = new Button(container.getContext());
        post.setText(AccessibilityStrings.sessionLiveStreamComposerPost());
        post.setOnClickListener(v -> postMessage());
        root.addView(post);
        return root;
    }

    private void postMessage() {
        String message = messageText.getText().toString();
        // An empty field sets an inline error and stores nothing.
        if (TextUtils.isEmpty(message)) {
            messageText.setError(getString(StringIds.emptyMessageError));
            return;
        }
        String sessionId = getNavigation().getSessionId();
        // The text is trimmed before it is stored. The message is stored locally first, so it
        // exists before the sync below runs.
        LiveStreamMessageDao.addLocalMessage(sessionId, message.trim(),
                LiveStreamMessageDao.MessageType.MESSAGE, null, false);
        // The application context outlives this fragment, which is closed right after. That lets
        // the background sync keep going without holding the fragment.
        Context context = requireContext().getApplicationContext();
        AppExecutors.getDisk().execute(() -> SessionSync.getInstance().syncStreamMessages(context, sessionId));
        // Closes the screen at once. The sync is not awaited.
        BackNavigation.handleBackPress(getActivity());
    }
}
