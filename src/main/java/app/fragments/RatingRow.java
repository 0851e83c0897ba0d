/*
 * Gives the user a details row to enter a star rating and a free-text note for the item.
 * `createContentView` hides the star bar if config says so and starts a disk-thread lookup of the
 * saved note. The result is posted back to the main thread, where it fills the views and becomes
 * `savedRating`, the baseline for later changes. In `onPause`, `saveIfChanged` writes the input
 * only when it differs from that baseline. After writing, it asks for a note sync when syncing is
 * enabled and a sync token exists. When export is enabled, the button opens a dialog that either
 * shares the input or saves it and opens the favorites screen.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import app.adapter.Attachable;
import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Attendee;
import app.content.DataObject;
import app.content.Theme;
import app.favorites.FavoriteNotes;
import app.favorites.FavoriteNotes.FavoriteNote;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;
import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;
import app.sync.NoteSyncApi;
import app.util.AppUtils;
import com.pritelor.core.model.ProductCore;

public class RatingRow extends DetailsSection implements Attachable
{

    /**
     * The handler is bound to the main looper, so results loaded on the disk executor are applied
     * to the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the last loaded or saved note and rating; `saveIfChanged` compares the current input
     * against it to skip writes when nothing changed.
     */
    private FavoriteNote savedRating = new FavoriteNote();


    public RatingRow(Cursor item, CardHost host, DataObject attached)
    {
        super(item, host, attached);
    }


    /**
     * Any pending edit is stored before the favorites screen opens, so that screen sees the latest
     * note and rating.
     */
    private void onClearConfirmed(final FragmentActivity activity, DialogInterface dialog, int id)
    {
        saveIfChanged();
        FavoriteNotes.showFavorites(activity);
    }


    private void onSaveConfirmed(DialogInterface dialog, int id)
    {
        submitRating();
    }


    private void showSaveDialog(EditText editText, View parent)
    {
        FragmentActivity activity = getActivity();
        // An empty note box means no dialog at all, even if the star rating was changed; a missing
        // activity also stops here.
        Boolean isFirstRating = editText.getText().toString().isEmpty();
        if(activity == null || isFirstRating)
        {
            return;
        }

        // The keyboard is closed first so it does not cover the dialog.
        AppUtils.hideKeyboard(activity, parent.getWindowToken());

        new AlertDialog.Builder(activity)
                .setTitle(StringIds.resIdRatingDialogTitle)
                .setCancelable(true)
                .setPositiveButton(StringIds.resIdSubmitButtonTitle, (dialog, id) -> onSaveConfirmed(dialog, id))
                .setNeutralButton(StringIds.resIdClearButtonTitle, (dialog, id) -> onClearConfirmed(activity, dialog, id))
                .show();
    }


    private void applyRating(FavoriteNote favoriteNote, EditText editText, RatingBar ratingBar)
    {
        if(favoriteNote != null)
        {
            // Setting the loaded values as the baseline keeps the initial state from counting as a
            // change; with no saved note, the views keep their defaults and the baseline stays an
            // empty `FavoriteNote`.
            editText.setText(favoriteNote.note);
            ratingBar.setRating(favoriteNote.rating);
            savedRating = favoriteNote;
        }
    }


    /**
     * Load the saved note and rating, then apply them on the main thread.
     *
     */
    private void loadRating(EditText editText, RatingBar ratingBar)
    {
        // Runs on the disk executor started by `setupInput`; the note is looked up by the item's
        // type name and serial.
        FavoriteNote favoriteNote = FavoriteNotes.findFavorite(item.getTypeName(), item.getSerial());
        handler.post(() -> applyRating(favoriteNote, editText, ratingBar));
    }


    /**
     * Submit the input as a rating and/or a note.
     */
    protected void submitRating()
    {
        FavoriteNote note = new FavoriteNote();

        RatingBar ratingBar = sectionView.findViewById(ResourceIds2.resIdRatingBar);

        // A hidden star bar is recorded as rating -1; for example, with star ratings disabled in
        // config, the shared note carries -1.0 whatever the bar holds.
        if(ratingBar.getVisibility() == View.VISIBLE)
        {
            float rating = ratingBar.getRating();
            note.rating = rating;
        }
        else
        {
            note.rating = -1.f;
        }

        EditText editText = sectionView.findViewById(ResourceIds2.resIdNoteText);
        // The note text is sent as typed, without the trimming that `saveIfChanged` applies.
        String message = editText.getText().toString();

        note.note = message;
        note.serial = item.getSerial();
        note.type = item.getTypeName();

        FavoriteNotes.shareFavorites(getActivity(), note);
    }


    /**
     * Save the input as a rating and/or a note.
     */
    protected void saveIfChanged()
    {
        // Called from `onPause` and from the dialog's neutral button; before the content view
        // exists there is nothing to read, so it returns at once.
        if(sectionView == null)
        {
            return;
        }

        EditText editText = sectionView.findViewById(ResourceIds2.resIdNoteText);
        RatingBar ratingBar = sectionView.findViewById(ResourceIds2.resIdRatingBar);

        float rating = ratingBar.getRating();
        // The text is trimmed but the rating is compared exactly. For example, with a baseline of
        // "hi" and 3.0, input of "hi  " at 3.0 returns without saving.
        String message = editText.getText().toString().trim();

        if(savedRating.note.equals(message) && savedRating.rating == rating)
        {
            return;
        }

        FavoriteNotes.saveNote(item.getTypeName(), item.getSerial(), message, rating);

        NoteSyncApi noteSync = ProductCore.getInstance().getComponent(NoteSyncApi.class);

        // The note is always written locally; a sync is requested only when note sync is enabled
        // and the attendee has a sync token.
        if(noteSync.isEnabled() && AttendeeSyncManager.getInstance().hasSyncToken())
        {
            noteSync.requestSync();
        }

        // The baseline moves to the stored values, so a second pause with the same input does not
        // write again.
        savedRating.note = message;
        savedRating.rating = rating;
    }


    protected void setupInput(EditText editText, RatingBar ratingBar)
    {
        editText.setHint(AccessibilityStrings.notesEditPlaceholderText());
        // The lookup reads storage, so it runs on the disk executor rather than the UI thread.
        AppExecutors.getDisk().execute(() -> loadRating(editText, ratingBar));
    }


    @Override
    public DetailsItem.State getAttachState()
    {
        // This starts from VISIBLE, not from the parent's state; the only case that hides it is an
        // attendee whose serial matches the cached signed-in attendee.
        DetailsItem.State state = DetailsItem.State.VISIBLE;
        if(item instanceof Attendee)
        {
            DataObject cachedAttendee = AttendeeSyncManager.getInstance().getCachedAttendee();
            if(cachedAttendee != null && cachedAttendee.getSerial() == item.getSerial())
            {
                state = DetailsItem.State.NOT_ATTACHED;
            }
        }
        return state;
    }


    @Override
    protected View createContentView(ViewGroup parent)
    {
        // The inflater is built from the activity held in `activityRef`, not from the parent
        // view's context.
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        View container = inflater.inflate(ResourceIds.resIdNotesRow, parent, false);
        RatingBar ratingBar = container.findViewById(ResourceIds2.resIdRatingBar);
        EditText editText = container.findViewById(ResourceIds2.resIdNoteText);
        Button button = container.findViewById(ResourceIds2.resIdNoteButton);

        // set whether or not rating star is visible
        boolean hideRating = AppConfig.isDisableNotesStarRating();
        if (!hideRating) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        // The saved note arrives by a main-thread post that can only run after this method
        // returns, so the text watcher added below is already attached and sets the button state
        // for the loaded text.
        setupInput(editText, ratingBar);

        final Integer backgroundInactive = Theme.getColor(getContext(), ResourceIdsOne.resIdButtonBackground);
        final Integer backgroundActive = Theme.getColor(getContext(), ResourceIdsOne.resIdButtonActiveBackground);
        final Integer textColor = Theme.getColor(getContext(), ResourceIdsOne.resIdButtonTextColor);
        // An alpha of 122 out of 255 gives the inactive text about 48% opacity; 255 makes the
        // active text fully opaque.
        final Integer inactiveButtonAlpha = 122;
        final Integer activeButtonAlpha = 255;

        // set initial state of save button
        button.setBackgroundColor(backgroundInactive);
        button.setTextColor(ColorUtils.setAlphaComponent(textColor, inactiveButtonAlpha));

        // text changed listener for note edit box
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // when text changes, set save button to inactive/active
                if (s.length() > 0) {
                    button.setBackgroundColor(backgroundActive);
                    button.setTextColor(ColorUtils.setAlphaComponent(textColor, activeButtonAlpha));
                } else {
                    button.setBackgroundColor(backgroundInactive);
                    button.setTextColor(ColorUtils.setAlphaComponent(textColor, inactiveButtonAlpha));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // set button label
        if (AppConfig.isExportNoteDetailEnabled()) {
            // The export button shows the export title, and its click opens the dialog using the
            // current note box and the clicked view's window.
            button.setText(AccessibilityStrings.notesEditExportButtonTitle());
            button.setOnClickListener(clickedView -> showSaveDialog(editText, clickedView));
        } else {
            // With export disabled, the button is removed entirely; notes are still saved by
            // `onPause`.
            button.setVisibility(View.GONE);
        }

        return container;
    }


    @Override
    public void onPause()
    {
        // Leaving the screen saves any changed input automatically.
        saveIfChanged();
    }
}
