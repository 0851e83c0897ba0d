/*
 * Lets the user change their profile photo by picking from the gallery, importing, removing it, or
 * choosing one of the extra import sources listed in configuration. Each choice is reported to the
 * target fragment through onActivityResult, with the target's request code and a code for the
 * chosen action, and the dialog then dismisses itself. Gallery and import are shown only when
 * profile uploads are allowed, and remove only when the profile has a photo.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.ResourceUtils;
import app.content.Theme;
import app.resources.MiscIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import session.Profile;
import session.UserKt;
import session.UserManager;
import app.util.AppUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.AzimovButton;

public class ChangePhotoDialogFragment extends DialogFragment {

    private Button importButton;

    private void setupImportButton() {
        importButton.setVisibility(View.VISIBLE);
        importButton.setOnClickListener(this::onImportClick);
    }

	/**
	 * A configured source comes back as an Intent whose type is the source id, under code 9453, so
	 * the receiver can tell which source was picked.
	 */
	private void launchImportPicker(String importType, View v) {
        Intent responseIntent = new Intent();
        responseIntent.setType(importType);
        finishWithResult(9453, responseIntent);
	}

    /**
     * The code passed here reaches the target in the result-code position. Without a target
     * fragment the choice is dropped, but the dialog still closes.
     */
    private void finishWithResult(int requestCode, Intent responseIntent) {
        Fragment frag = getTargetFragment();
        if (frag != null) {
            frag.onActivityResult(getTargetRequestCode(), requestCode, responseIntent);
        }
        this.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button gallery;
        final Button remove;

        String mChangePhotoSources = AppConfig.getChangePhotoSources();
        final boolean mIsAttendeeAllowProfileUpload = AppConfig.isAttendeeAllowProfileUpload();
        Profile p = UserKt.getProfile(ProductCore.getInstance().getComponent(UserManager.class));
        // A missing profile counts as having no photo.
        boolean hasPhoto = (p != null && (AppUtils.isNotEmpty(p.getPictureUrl()) || AppUtils.isNotEmpty(p.getPictureBigUrl())));

        // add buttons
        final LinearLayout buttonsLayout = (LinearLayout) view.findViewById(ResourceIds2.resId2131296420);
        gallery = (Button) view.findViewById(ResourceIds2.resId2131297053);
        gallery.setTextColor(Theme.getColor(getContext(), ResourceIdsOne.B0));
        gallery.setOnClickListener(this::onGalleryClick);
        importButton = view.findViewById(ResourceIds2.resId2131296423);
        importButton.setTextColor(Theme.getColor(getContext(), ResourceIdsOne.B0));
        setupImportButton();
        remove = (Button) view.findViewById(ResourceIds2.resId2131296669);
        remove.setTextColor(Theme.getColor(getContext(), ResourceIdsOne.B0));
        remove.setOnClickListener(this::onRemoveClick);

        // For example, a setting of "a, b" yields the ids "a" and "b", looked up as the string
        // names change_photo_import_a and change_photo_import_b. An id with no such string gets no
        // button.
        if (!TextUtils.isEmpty(mChangePhotoSources)) {
            // add the buttons
            String[] ids = mChangePhotoSources.split(",");
            for (String id : ids) {
                String trimmedId = id.trim();

                // create a button with the style of the other buttons
                Button btn = new AzimovButton(getActivity(), null, MiscIds.miscIdA);
                btn.setTextColor(Theme.getColor(getContext(), ResourceIdsOne.B0));

                String labelStr = ResourceUtils.getStringByName("change_photo_import_" + trimmedId);
                if (AppUtils.isNotEmpty(labelStr)) {
                    btn.setText(labelStr);
                    btn.setOnClickListener(b -> launchImportPicker(trimmedId, b));
                    btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    // Every button is inserted at index 2, so later ids land above earlier ones:
                    // for "a, b" the b button ends up before the a button.
                    buttonsLayout.addView(btn, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        // The remove button is tied to having a photo, either the normal or the big picture URL.
        gallery.setVisibility(mIsAttendeeAllowProfileUpload ? View.VISIBLE : View.GONE);
        // This overrides the VISIBLE set by setupImportButton, so the upload setting decides the
        // import button's final state.
        importButton.setVisibility(mIsAttendeeAllowProfileUpload ? View.VISIBLE : View.GONE);
        remove.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(AccessibilityStrings.detailAttendeeAlertUploadImageAlertTitle());
		return dialog;
	}

	/**
	 * Each fixed button maps to its own code, with no Intent: import 644, gallery 734, remove
	 * 24525.
	 */
	private void onImportClick(View v) {
        finishWithResult(644, null);
	}

	private void onGalleryClick(View v) {
		finishWithResult(734, null);
	}

	private void onRemoveClick(View v) {
		finishWithResult(24525, null);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = ResourceIds.resIdLowerZ0;
        return inflater.inflate(layoutRes, container, false);
    }

}
