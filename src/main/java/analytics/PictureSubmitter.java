package analytics;

import android.text.TextUtils;

import app.adapter.BooleanCallback;
import app.sync.AttendeeSyncManager;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Upload and submit picture.
 */
public class PictureSubmitter {

    private String path;

    /**
     * Upload and submit picture. Nothing happens when no path is set.
     * @param callback receives false when the upload fails
     */
    public void submit(final BooleanCallback callback) {
        // A fresh identifier per submission, so each upload is distinct even for the same file.
        final String uuid = UUID.randomUUID().toString();

        final File pictureFile;
        if (!TextUtils.isEmpty(path)) {
            pictureFile = new File(path);
        } else {
            pictureFile = null;
        }

        // With no path nothing is uploaded and the callback is never invoked.
        if (pictureFile != null) {
            // first upload the picture if we have one
            new ImageUploadRequestBuilder().upload(pictureFile, uuid, new ImageUploadRequestBuilder.UploadCallback() {
                @Override
                public void onSuccess(PictureInfo largePicture, PictureInfo smallPicture) {

                    // Only uploaded sizes are added, so the profile push updates just the fields
                    // that succeeded.
                    HashMap<String, String> updatedData = new HashMap<>();

                    // do we have a successful large image upload? assign the data
                    if (largePicture != null) {
                        updatedData.put("picture_url", largePicture.getUrl());
                    }

                    // do we have a successful small image upload? assign the data
                    if (smallPicture != null) {
                        // The small picture is sent under the "picture_big_url" key; keep the keys
                        // in step with whatever reads the profile.
                        updatedData.put("picture_big_url", smallPicture.getUrl());
                    }

                    // The callback is passed through, so its result comes from the profile push
                    // rather than the upload.
                    AttendeeSyncManager.getInstance().pushAttendeeProfile(updatedData, null, callback);
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        }
    }

    /**
     * Returns this so the path can be set and submit called in one chain.
     */
    public PictureSubmitter withPath(String path) {
        this.path = path;
        return this;
    }
}
