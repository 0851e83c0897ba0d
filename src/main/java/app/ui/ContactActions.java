/*
 * Adds email and direct-message actions to a detail screen's bottom bar when the shown attendee is
 * not the signed-in user, and runs the checks behind each action. The prompts are rebuilt when the
 * controller is constructed and again on every resume. Tapping email goes through checkAndStart.
 * It either shows an alert, shows a feedback message naming the blocking reason, or opens a send
 * dialog. In that dialog, Send validates the body, shows a spinner and sends the email
 * asynchronously. The direct-message action opens the message list for the attendee's serial when
 * instant messaging is allowed for that attendee.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.view.BottomBarView;

import app.adapter.CardHost;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Attendee;
import app.content.ActionDialog;
import app.detail.DetailModuleContract;
import app.listing.CursorRowBuilder;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.sync.AttendeeSyncManager;
import app.sync.DataSharingOption;
import app.sync.AttendeeMessagingApi;
import app.ui2.DirectMessageListFragment;
import app.util.ApiRequestSigner;
import ui.feedback.FeedbackFactory;

public class ContactActions extends DetailsController {
	/**
	 * Taken from the host fragment. All action prompts and feedback messages for this screen are
	 * attached to this bar.
	 */
	private final BottomBarView bottomBar;
	
    public ContactActions(CardHost fragment, DetailModuleContract section) {
        super(fragment, section);
        
		bottomBar = fragment.getBottomBar();
		// Must run after bottomBar is assigned, because it clears the bar and attaches prompts to
		// it.
		showPendingPrompts();
    }

	/**
	 * Positive button of the edit alert; the dialog and button index are ignored, and only the
	 * current user's attendee record is signalled as changed.
	 */
	private static void onPositiveClick(DialogInterface dialog, int which) {
		Attendee.notifyAttendeeChanged(AttendeeSyncManager.getInstance().getUserId());
	}

	/**
	 * The checks run in a fixed order. First, the current user has no email address and a sync is
	 * required. Next, the attendee has no email. Then, email is not allowed for the attendee. Only
	 * when none of these applies does the send dialog open.
	 */
	private void checkAndStart() {
		if(!AttendeeMessagingApi.getInstance().hasEmailAddress(context) &&
		   AttendeeSyncManager.getInstance().isSyncRequired()) {
			// The alert is offered only for the user's own attendee when profile editing is
			// enabled; otherwise a plain not-available message is shown instead.
			if(canShowDialog() ) {
				new AlertDialog.Builder(getFragmentHost())
						.setMessage(context.getString(StringIds.messageLoginRequired))
						.setNegativeButton(StringIds.buttonCancel, null)
						.setPositiveButton(AccessibilityStrings.editButton(), (dialog, which) -> onPositiveClick(dialog, which))
						.create()
						.show();
			} else {
				FeedbackFactory.fromView(bottomBar)
						.setText(context.getString(StringIds.messageNotAvailable))
						.show();
			}
		} else if(!AttendeeMessagingApi.hasEmail(context, getModel())) {
			FeedbackFactory.fromView(bottomBar)
					.setText(context.getString(StringIds.attendeeNotAllowedDm, details.name()))
					.show();
		} else if(!AttendeeMessagingApi.isEmailAllowed(getModel())) {
			FeedbackFactory.fromView(bottomBar)
					.setText(context.getString(StringIds.attendeeNotAllowedEmail, details.name()))
					.show();
		} else {
			showSendDialog();
		}
	}

	private void openDirectMessage() {
		// When instant messaging is not allowed for this attendee, a message naming the attendee
		// is shown and no screen is opened.
		if(!AttendeeMessagingApi.isInstantAllowed(getModel())) {
			FeedbackFactory.fromView(bottomBar)
					.setText(context.getString(StringIds.attendeeNotAllowedDmFallback, details.name()))
					.show();
		} else {
			DirectMessageListFragment.openMessages(details.getSerial());
		}
	}
	
	/**
	 * Runs when the send finishes. The spinner is always dismissed. On success the send dialog is
	 * closed too. On failure the dialog stays open, so the typed subject and body are kept for
	 * another try.
	 */
	private static void onSendResult(ProgressDialog progress, AlertDialog dialog, Boolean result) {
		progress.dismiss();

		if (result) {
			dialog.dismiss();
			FeedbackFactory.fromDefaultController().setTextResource(StringIds.messageSent).show();
		} else {
				FeedbackFactory.fromDefaultController().setTextResource(StringIds.messageSendFailed).show();
		}
	}

	private void submitMessage(View dialogView, AlertDialog dialog, View button) {
		// When the network check returns false, nothing else happens and the dialog stays open.
		if (ApiRequestSigner.ensureNetworkDefault()) {
			TextView tweet = (TextView)dialogView.findViewById(ResourceIds2.sendMessageBody);
			String content = tweet.getText().toString().trim();

			// The body is trimmed first, so an input of only spaces such as "   " becomes "" and
			// gets the required-field error instead of being sent.
			if (TextUtils.isEmpty(content)) {
				tweet.setError(context.getString(StringIds.messageRequired));
			} else {
				ProgressDialog progress = new ProgressDialog(getFragmentHost());
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setMessage(context.getString(StringIds.messageSending));
				// Not cancelable, so the spinner is closed only by onSendResult.
				progress.setCancelable(false);
				progress.show();
				String subject = ((TextView)dialogView.findViewById(ResourceIds2.sendMessageSubject)).getText().toString().trim();
				AttendeeMessagingApi.getInstance().sendEmail(details.getSerial(), subject, content,result->onSendResult(progress,dialog,result));
			}
		}
	}

	
	private void attachSubmitListener(AlertDialog dialog, View dialogView, DialogInterface Container) {
		// Replacing the positive button's click listener stops AlertDialog's automatic dismiss on
		// click; the dialog then closes only through onSendResult after a successful send.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(l -> submitMessage(dialogView, dialog, l));
	}

    private void showSendDialog() {
        View dialogView = View.inflate(getFragmentHost(),  ResourceIds.dialogSendMessage, null);
        final AlertDialog dialog = new AlertDialog.Builder(getFragmentHost())
            .setTitle(context.getString(StringIds.dialogTitleSendMessage, details.name()))
            .setView(dialogView)
            .setNegativeButton(StringIds.buttonCancel, null)
            .setPositiveButton(StringIds.buttonSend,null).create();

		// getButton returns a button only once the dialog is shown, so the listener is attached
		// from the show callback rather than right after create.
		dialog.setOnShowListener(di -> attachSubmitListener(dialog, dialogView, di));
        dialog.show();
    }

	private void showPendingPrompts() {
    	// On the user's own profile no messaging prompts are added.
    	if(getModel().getSerial() == AttendeeSyncManager.getInstance().getUserId()) {
    		return;
		}

    	boolean canSendEmail = canSendEmail();
    	boolean canSendDirectMessage = canSendDirectMessage();

    	// When neither channel is available, the bottom bar is left as it was.
    	if(!canSendEmail && !canSendDirectMessage) {
    		return;
		}

		bottomBar.invalidate();
		// Existing tabs are removed first, so repeated calls from onResume replace the prompts
		// instead of adding duplicates.
		bottomBar.removeAllTabs();
		bottomBar.applyTheme();

		if(canSendEmail) {
			new ActionDialog.Builder(context.getString(StringIds.emailPromptTitle),null).setOnClick(()-> checkAndStart()).attachTo(bottomBar).show();
		}

		if(canSendDirectMessage) {
			new ActionDialog.Builder(context.getString(StringIds.directMessagePromptTitle),null).setOnClick(()-> openDirectMessage()).attachTo(bottomBar).show();
		}
		bottomBar.invalidate();
	}

    /**
     * Requires both direct messaging enabled for this context and sharing allowed for the
     * DIRECT_MESSAGE option.
     */
    private boolean canSendDirectMessage() {
		return AttendeeMessagingApi.isInstantEnabled(context)
        && AttendeeMessagingApi.isMessagingAllowed(DataSharingOption.DIRECT_MESSAGE);
    }

    /**
     * Requires both email enabled for this context and sharing allowed for the EMAIL option.
     */
    private boolean canSendEmail() {
		return AttendeeMessagingApi.isEmailEnabled(context)
				&& AttendeeMessagingApi.isMessagingAllowed(DataSharingOption.EMAIL);
    }

    @Override
    public void onResume() {
        super.onResume();
		// Rebuilds the prompts on each resume, so changes to messaging settings since construction
		// take effect.
		showPendingPrompts();
    }

	private Attendee getModel() {
		// Casts the controller's details to Attendee; every check in this class reads the model
		// through this cast.
		return (Attendee)details;
	}

	private boolean canShowDialog() {
    	return AttendeeSyncManager.getInstance().isOwnAttendee(details) &&
			   AppConfig.isAttendeesProfileEditingEnabled();
	}

    @Override
    protected CursorRowBuilder createSectionBuilder() {
        // Rows for the section come from the inherited sectionFactory, built from the same details
        // and host.
        return sectionFactory.createItemPresenter(details, host);
    }
}
