package analytics;

import android.text.TextUtils;

import app.content.SocialMessage;
import app.sync.MessageSyncManager;

import java.io.File;

/**
 * Uploads the message's local picture, then posts the message; a message without a local file is
 * posted directly.
 */
public class PictureUploadAction {

    private SocialMessage pictureHolder;

    public void uploadPictures() {

        // The link is read as a local file path, so an empty or null link skips the upload
        // entirely.
        if (!TextUtils.isEmpty(pictureHolder.getLink())) {
            final File pictureFile = new File(pictureHolder.getLink());
            new ImageUploadRequestBuilder().upload(pictureFile, pictureHolder.getUuid(), new ImageUploadRequestBuilder.UploadCallback() {
                @Override
                public void onSuccess(PictureInfo largePicture, PictureInfo smallPicture) {

                    // do we have a successful small image upload? assign the data
                    if (smallPicture != null) {
                        // Each size is assigned independently, so a message can be posted with
                        // only one of the two pictures.
                        pictureHolder.setThumbnail(smallPicture);
                    }

                    // do we have a successful large image upload? assign the data
                    if (largePicture != null) {
                        pictureHolder.setImage(largePicture);
                    }

                    // post the message with the new picture data
                    MessageSyncManager.getInstance().postMessage(pictureHolder);
                }

                // On upload failure the message is never posted, and nothing reports the failure
                // to the caller.
                @Override
                public void onError(String message) {
                    // upload errors are ignored
                }
            });
        } else {
            MessageSyncManager.getInstance().postMessage(pictureHolder);
        }

    }

    /**
     * Must be called before uploadPictures, which dereferences the held message without a null
     * check.
     */
    public PictureUploadAction withItem(SocialMessage item) {
        this.pictureHolder = item;
        return this;
    }
}
