/*
 * Composes a social message with an optional photo and hashtag autocompletion. Views are bound in
 * onViewCreated, then onActivityCreated restores saved photo paths and wires the text watcher,
 * buttons and suggestion list. A photo comes either from the camera, through a permission check, a
 * temp file and onActivityResult, or from a gallery picker. Decoding and saving run on background
 * executors and hand results to the main thread through runOnMainThread; both sides share the
 * photo, photoPath and tempPhotoFile fields. Typing a hashtag restarts a cursor loader whose rows
 * fill the suggestion list. Sending builds a SocialMessage, caches it, schedules a sync and
 * navigates back.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;
import ui.feedback.SnackbarBuilder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.permission.PermissionHelper;

import app.content.ModelBootstrap;
import app.content.SocialMessage;
import app.content.Theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.resources.MenuIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.photopicker.PickImageContract;

import app.model.SyncMode;

import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;
import app.sync.MessageSyncManager;

import app.cache.CacheManager;
import app.util.HashtagSuggestionQuery;

import app.util.AppUtils;
import app.util.BackNavigation;
import app.util.HashtagUtil;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;

public class MessagePostFragment extends LifecycleFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private EditText messageInput;
    /**
     * Camera output file set by launchCamera and deleted once saveCameraPhoto has decoded it; it
     * is kept across recreation so that a camera result arriving later can still find the capture.
     */
    private File tempPhotoFile;
    private Bitmap photo;
    private ImageView photoView;
    /**
     * Path of the photo attached to the sent message; null means the message goes out without a
     * photo.
     */
    private String photoPath;
    /**
     * Index just after the '#' of the tag being typed, 0 when the cursor is not inside a tag, and
     * -1 for empty text; onTextChanged sets it and the suggestion click handler reads it.
     */
    private int hashTagStart = -1;
    private ListView suggestionList;
    private SimpleCursorAdapter suggestionAdapter;
    private ImageView removePhotoButton;
    private ProgressBar progressBar;
    private LinearLayout previewLayout;
    private PermissionHelper cameraPermission = new PermissionHelper("android.permission.CAMERA");
    private FloatingActionButton attachButton;
    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the fragment is created; the callback passes the picked Uri, which may be null, to
     * loadPickedImage.
     */
    private final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(
            new PickImageContract(),
            uri -> {

                loadPickedImage(uri);
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds.messagePostFragment, container, false);

        return view;
    }

    @Override
    public SyncMode getScope() {

        return SyncMode.SLAVE;
    }

    private void restorePhotoState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            photoPath = savedInstanceState.getString("state_image_path");

            // The temp path is restored separately from photoPath, so a pending camera capture
            // survives recreation even when no photo has been saved yet.
            String tempPath = savedInstanceState.getString("state_temp_image_path");

            if (!TextUtils.isEmpty(tempPath)) {

                tempPhotoFile = new File(tempPath);
            }

            if (AppUtils.isNotEmpty(photoPath)) {

                File file = new File(photoPath);

                // Decoding runs on the disk executor; showPhotoFile then posts the bitmap to the
                // main thread.
                AppExecutors.getDisk().execute(() -> showPhotoFile(file));
            }
        }
    }

    private void setupSuggestions() {

        // Starts without a cursor; onLoadFinished swaps in rows whose "_id" column is shown as the
        // tag text.
        suggestionAdapter = new SimpleCursorAdapter(
                getAppContext(),
                ResourceIds.hashtagSuggestionItem,
                null,
                new String[]{"_id"},
                new int[]{ResourceIds2.hashtagText});

        suggestionList.setAdapter(suggestionAdapter);

        suggestionList.setOnItemClickListener((parent, view, position, id) -> {

            Cursor cursor = (Cursor) parent.getItemAtPosition(position);

            String hashtag = cursor.getString(0);

            String text = messageInput.getText().toString();

            // Keeps the text up to and including the '#', appends the chosen tag and drops
            // anything typed after it. For example, "hi #ab" with hashTagStart 4 and a row value
            // of "abc" becomes "hi #abc".
            text = text.substring(0, hashTagStart) + hashtag;

            messageInput.setText(text);

            messageInput.setSelection(text.length());

            suggestionList.setVisibility(View.GONE);
        });
    }

    private void setupClickListeners() {

        attachButton.setOnClickListener(v -> showPhotoOptions());

        removePhotoButton.setOnClickListener(v -> clearPhoto());
    }

    private void onPhotoOptionSelected(DialogInterface dialog, int which) {

        // The indices follow the options array built in showPhotoOptions: camera, gallery, cancel.
        switch (which) {

            case 0: {

                if (cameraPermission.hasAllGranted()) {

                    launchCamera();

                } else {

                    // Request code 8 is matched in onRequestPermissionsResult, which launches the
                    // camera once the permission is granted.
                    cameraPermission.requestWithMessageRes(
                            StringIds.cameraPermissionRationale,
                            MessagePostFragment.this,
                            8);
                }

                break;
            }

            case 1: {

                // The result arrives in the pickImageLauncher callback registered as a field.
                pickImageLauncher.launch("image/*");

                break;
            }

            case 2: {

                dialog.dismiss();

                break;
            }
        }
    }

    private void showPhotoOptions() {

        String[] options = {
                getString(StringIds.takePhoto),
                getString(StringIds.chooseFromGallery),
                getString(StringIds.cancel)
        };

        new AlertDialog.Builder(requireActivity())
                .setTitle("Add Photo!")
                .setItems(
                        options,
                        this::onPhotoOptionSelected)
                .show();
    }

    /**
     * Runs on the main thread and returns early if the fragment was detached while the background
     * work ran. A false cameraResult only hides the progress bar.
     */
    private void updatePhotoPreview(boolean cameraResult) {

        FragmentActivity context = getActivity();

        if (context == null || !isAdded()) {

            return;
        }

        progressBar.setVisibility(View.GONE);

        if (cameraResult) {

            // If a bitmap exists, showPreview puts it into photoView and shows the remove button,
            // and previewLayout is then set to GONE in that same case.
            if (AppUtils.isNotEmpty(photoPath)) {

                showPreview();

                if (photo != null) {

                    hidePreview();
                }

            } else {

                // An empty path here means decoding or saving failed, so the photo state is reset
                // and a snackbar is shown when the activity provides one.
                clearPhoto();

                SnackbarBuilder snackBar = FeedbackFactory.fromActivity(context);

                if (snackBar != null) {

                    snackBar.setTextResource(StringIds.imageLoadFailed).show();
                }
            }
        }
    }

    private void updatePreviewAsync(boolean cameraResult) {

        AppUtils.runOnMainThread(() -> updatePhotoPreview(cameraResult));
    }

    private void sendMessage() {

        AppUtils.hideKeyboardForFragment(this);

        String text = messageInput.getText().toString();

        // Hashtags are taken from the final text and sent with the message, along with photoPath,
        // which may be null.
        List<String> hashTags = HashtagUtil.extractHashtags( text );

        // A random UUID serves as the message id, generated on the device.
        String id = UUID.randomUUID().toString();

        SocialMessage message = new SocialMessage(
                id,
                null,
                AttendeeSyncManager.getInstance().getCachedAttendee(),
                new Date(),
                0,
                0,
                null,
                null,
                text,
                null,
                null,
                false,
                hashTags,
                true,
                photoPath);

        // The message is cached before a sync is scheduled, and the screen closes right away
        // without waiting on either step.
        CacheManager.getInstance().put(message, true, false);

        MessageSyncManager.getInstance().scheduleMessageSync();

        BackNavigation.handleBackPress(getActivity());
    }

    private void showPhoto(Bitmap photo) {

        this.photo = photo;

        showPreview();
    }

    private void showPhotoFile(File file) {

        // Called from a background executor: the decode happens off the main thread, and only the
        // view update is posted to it.
        Bitmap bitmap = ImageUtil.decodeFileScreenSize(file);

        AppUtils.runOnMainThread(() -> showPhoto(bitmap));
    }

    private void launchCamera() {

        ImageUtil.CameraIntentResult result =
                ImageUtil.createCameraIntent(
                        requireContext(),
                        getString(StringIds.cameraIntentMessage));

        // Both the intent and the file are required; otherwise result.message is shown in a long
        // snackbar anchored to the attach button.
        if (result.intent != null
                && result.file != null) {

            tempPhotoFile = result.file;

            // Request code 13242 is checked in handleCameraResult.
            startActivityForResult(result.intent, 13242);

        } else {

            FeedbackFactory.fromView(attachButton)
                    .setText(result.message)
                    .setDuration(MessageBuilder.Duration.LONG)
                    .setActionResource(StringIds.snackbarAction, null)
                    .show();
        }
    }

    /**
     * Runs on the disk executor, started from onActivityResult. Any other request code, or a
     * cancelled capture, reports failure; the preview then stays as it was apart from the progress
     * bar being hidden.
     */
    private void handleCameraResult(int requestCode, int resultCode) {

        boolean success = false;

        if (requestCode == 13242
                && resultCode == Activity.RESULT_OK) {

            success = true;
            // Saving happens before the main-thread update is posted, so photoPath is final when
            // updatePhotoPreview reads it.
            saveCameraPhoto();
        }

        updatePreviewAsync(success);
    }

    private void clearPhoto() {

        if (photoView != null) {

            photoView.setImageDrawable(null);
        }

        if (removePhotoButton != null) {

            removePhotoButton.setVisibility(View.GONE);
        }

        // With all three fields cleared, a later send carries no photo and saved state records no
        // paths.
        photo = null;
        tempPhotoFile = null;
        photoPath = null;
    }

    private void saveCameraPhoto() {

        // The bitmap is decoded at screen size, so the stored JPEG is the downscaled bitmap rather
        // than the original capture.
        photo = ImageUtil.decodeFileScreenSize(tempPhotoFile);

        if (photo == null) {

            // A failed decode leaves tempPhotoFile in place and clears photoPath, which
            // updatePhotoPreview treats as a failure.
            photoPath = null;

            return;
        }

        OutputStream out = null;

        try {

            // The file is named by the current time in milliseconds and placed in the model cache
            // directory.
            File destination = new File(ModelBootstrap.getCachePath(getContext()), System.currentTimeMillis() + ".jpg");

            // The temp capture is deleted as soon as its bitmap is in memory; from here on
            // photoPath points at the new file.
            tempPhotoFile.delete();

            tempPhotoFile = null;

            photoPath = destination.getPath();

            // The plain FileOutputStream is wrapped in Sentry's file I/O instrumentation before
            // the JPEG is written.
            out = io.sentry.instrumentation.file.SentryFileOutputStream.Factory.create(new FileOutputStream(destination), destination);

            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);

            out.flush();

        } catch (IOException e) {

            // On a write failure photoPath is cleared, so the message is sent without a photo.
            photoPath = null;

            Logger.debug("Private_Social_Network_Message_Post_Fragment", "onActivityResult: " + e.getMessage());

        } finally {

            if (out != null) {

                try {

                    out.close();

                } catch (IOException ignored) {

                }
            }
        }
    }

    private void loadPickedImage(Uri uri) {

        // Shown on the main thread before the serial executor does the loading; updatePhotoPreview
        // hides it again.
        progressBar.setVisibility(View.VISIBLE);

        AppExecutors.getSerial().execute(() -> handlePickedUri(uri));
    }

    private void handlePickedUri(Uri uri) {

        // A null Uri means the picker returned nothing; passing false makes updatePhotoPreview
        // only hide the progress bar.
        if (uri != null) {

            loadPhotoFromUri(uri);

            updatePreviewAsync(true);

        } else {

            updatePreviewAsync(false);
        }
    }

    private void loadPhotoFromUri(Uri uri) {

        // A Uri that resolves to a gallery file path is decoded from that file. Otherwise the
        // bitmap is read through the Uri and saved as a PNG, so photoPath still names a file for
        // sending.
        photoPath = ImageUtil.getGalleryPath(uri);

        if (photoPath != null) {

            photo = ImageUtil.decodeFileScreenSize(new File(photoPath));

        } else {

            photo = ImageUtil.decodeUriScreenSize(uri);

            photoPath = ImageUtil.saveBitmapAsPng(photo);
        }
    }

    private void addHashTagWatcher() {

        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Walks back from the edit position to find the '#' that the cursor belongs to; a
                // non-tag character met before any '#' ends the search with pos -1.
                int pos = start;

                // Clamps to the last character, because start can equal the length after a
                // deletion at the end; for empty text this gives -1.
                if (pos >= charSequence.length()) {
                    pos = charSequence.length() - 1;
                }

                while (pos >= 0) {
                    char ch = charSequence.charAt(pos);
                    if (ch == '#') {
                        break;
                    } else if (!HashtagUtil.isNonTagChar(ch)) {
                        pos--;
                        continue;
                    }
                    pos = -1;
                    break;
                }
                // pos now points just after the '#', or at 0 when none was found. For example, for
                // "hi #ab" with start 5, if 'b' and 'a' count as tag characters, the walk stops at
                // the '#' at index 3 and this gives 4.
                pos++;

                if (pos < charSequence.length()) {
                    hashTagStart = pos;
                } else {
                    hashTagStart = -1;
                }

                int endPos = charSequence.length();
                // A value of 0 is treated as no tag, so the suggestion list is hidden.
                if (hashTagStart > 0) {
                    // endPos ends up at the last non-tag character after the tag start, or at the
                    // text length if there is none; the query is the slice from hashTagStart to
                    // endPos, without the '#'.
                    for (pos = hashTagStart + 1; pos < charSequence.length(); pos++) {
                        if (HashtagUtil.isNonTagChar(charSequence.charAt(pos))) {
                            endPos = pos;
                        }
                    }
                    String hashTag = "" + charSequence.subSequence(hashTagStart, endPos);
                    searchHashTags(hashTag);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }

                // Any edit collapses the preview layout.
                hidePreview();
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Highlight hashtags in foreground color

                boolean isHashTag = false;

                // Colours each character from a '#' through the tag characters that follow it; a
                // space or any other non-tag character ends the run.
                for (int i = 0; i < editable.length(); ++i) {

                    char ch = editable.charAt(i);

                    if (ch == '#') {

                        if (!isHashTag) {

                            isHashTag = true;

                        } else {

                            // Split two hashtags if they are too close
                            editable.insert(i, " ");

                            // Inserting from afterTextChanged makes the watcher run again for the
                            // new text. The space now sits at i and the '#' moves to i+1, so the
                            // next iteration starts a fresh tag; for example, "#a#b" becomes "#a
                            // #b".
                            isHashTag = false;
                        }

                    } else if (ch == ' ') {

                        isHashTag = false;

                    } else if (HashtagUtil.isNonTagChar(ch)) {

                        isHashTag = false;
                    }

                    if (isHashTag) {

                        // Each tag character gets its own single-character span; spans already on
                        // the text are not removed here.
                        editable.setSpan(
                                new ForegroundColorSpan(
                                        ContextCompat.getColor(
                                                requireContext(),
                                                ResourceIdsOne.hashtagColor)
                                ), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }

    private void searchHashTags( CharSequence hashTag ) {

        // Empty text hides the list; otherwise the list is shown at once and filled when the
        // loader delivers its rows.
        if (TextUtils.isEmpty(hashTag)) {

            suggestionList.setVisibility(View.GONE);

        } else {

            suggestionList.setVisibility(View.VISIBLE);

            Bundle args = new Bundle();

            args.putString("arg_hash_tag", hashTag.toString());

            // restartLoader replaces loader 12333 with one built from the new arguments instead of
            // reusing the earlier query.
            LoaderManager.getInstance(this)
                    .restartLoader(
                            12333,
                            args,
                            this);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == 12333) {

            // swapCursor does not close the old cursor; the loader framework manages the cursors
            // it delivers.
            suggestionAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        // Guards against a reset that happens before setupSuggestions has created the adapter.
        if (suggestionAdapter != null) {

            suggestionAdapter.swapCursor(null);
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == 12333) {

            String hashTag = args.getString("arg_hash_tag");

            if (hashTag != null) {

                return new HashtagSuggestionQuery()
                        .createLoader(hashTag);
            }
        }

        // Unknown ids or a missing tag fall back to a generic SqlCursorLoader.
        return SqlCursorLoader.create(requireContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // messageInput is already bound here, because onViewCreated runs before onActivityCreated.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {

            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        }

        // Photo state is restored before the watcher and listeners are attached, and all of them
        // depend on the views bound in onViewCreated.
        restorePhotoState(savedInstanceState);

        addHashTagWatcher();

        setupClickListeners();

        setupSuggestions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The progress bar is shown for every result; handleCameraResult then runs on the disk
        // executor, and updatePhotoPreview hides the bar again.
        progressBar.setVisibility(View.VISIBLE);

        AppExecutors.getDisk().execute(() -> handleCameraResult(requestCode, resultCode));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears items added by other fragments or by the activity before this screen's menu is
        // inflated.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuIds.messagePost, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == ResourceIds2.sendAction) {

            sendMessage();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 8) {

            // On denial showDeniedResults reports the outcome to the user; on grant the camera
            // opens directly.
            if (cameraPermission.allGranted(grantResults)) {

                launchCamera();

            } else {

                cameraPermission.showDeniedResults(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // photoPath is always saved, even when null; the temp path is saved only while a capture
        // is pending.
        outState.putString("state_image_path", photoPath);

        if (tempPhotoFile != null) {

            outState.putString("state_temp_image_path", tempPhotoFile.getPath());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        messageInput = view.findViewById(ResourceIds2.messageInput);

        photoView = view.findViewById(ResourceIds2.photoImage);

        attachButton = view.findViewById(ResourceIds2.attachButton);

        suggestionList = view.findViewById(ResourceIds2.suggestionList);

        removePhotoButton = view.findViewById(ResourceIds2.removePhotoButton);

        previewLayout = view.findViewById(ResourceIds2.previewLayout);

        progressBar = view.findViewById(ResourceIds2.progressBar);

        // Both colours must resolve for the attach button to be tinted; otherwise the theme's
        // default tint stays.
        Integer tintList = Theme.ColorLookup
                .of(getContext())
                .withResId(ResourceIdsOne.fabBackgroundColor)
                .resolve();


        Integer tintRipple = Theme.ColorLookup
                .of(getContext())
                .withResId(ResourceIdsOne.fabRippleColor)
                .resolve();

        if (tintList != null
                && tintRipple != null) {

            attachButton.setBackgroundTintList(ColorStateList.valueOf(tintList));
            attachButton.setRippleColor(tintRipple.intValue());
        }
    }

    private void showPreview() {

        // Without a bitmap the views are left as they were.
        if(photo != null) {

            removePhotoButton.setVisibility(View.VISIBLE);

            photoView.setImageBitmap(photo);
        }
    }

    private void hidePreview() {

        // Only visibility changes here; the bitmap and the photo fields are kept.
        previewLayout.setVisibility(View.GONE);
    }
}
