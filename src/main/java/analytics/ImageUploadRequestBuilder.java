/*
 * Uploads an image file and reports the picture data from the server response. upload picks one of
 * two request builders by a config flag, shrinks and recompresses the file in place, then enqueues
 * the request. handleUploadResponse is the response callback: it turns the JSON into PictureInfo
 * objects or an error message for the UploadCallback. The builders share no state, and each call
 * makes a new request.
 */
package analytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.api.ApiEndpoint;
import app.config2.AppConfig;
import app.config2.ImageUploadConfig;
import app.content.Theme;
import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.StringIds;
import app.sync.ApiRequest;
import app.sync.EbApiRequest;
import app.sync.SyncPrefs;
import app.util.HashUtil;
import app.util.Logger;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ImageUploadRequestBuilder {

    /**
     * Legacy path: authenticates with an HMAC-SHA256 signature over "uuid:pid", sent next to the
     * product id and uuid headers; pid is the app's default event code.
     */
    private ApiRequest buildSignedRequest(String uuid) {
        String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
        String signature = null;

        try {
            String secret = "YOUR_HMAC_SECRET";
            String hash = uuid + ":" + pid;
            // Sign the uuid and product id with the shared secret key
            signature = HashUtil.hmac(secret, hash, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // A hashing error is only logged; the request is still built, and the signature header
            // gets a null value.
            Logger.debug("ImageUploadRequestBuild", "Error generating HMAC key: " + e.getMessage());
        }

        Uri uri = Uri.parse(ImageUploadConfig.getImageUploadUrl());

        return ApiRequest.create(Controller.getAppContext(), uri.toString())
                .addHeader("X-EB-PID", pid)
                .addHeader("X-UUID", uuid)
                .addHeader("X-EB-Authorization", signature);

    }

    private ApiRequest buildDefaultRequest() {
        // Default path: sends the stored sync token as a bearer token; with no token stored, the
        // header is just "Bearer ".
        String authToken = "Bearer " + SyncPrefs.getPreference("Sync_token", "");
        return EbApiRequest.create(ApiEndpoint.image_upload).addHeader("X-EB-Attendee-Auth", authToken);
    }

    private static void handleUploadResponse(UploadCallback callback, boolean isOk, ApiRequest request, JSONObject response) {
        PictureInfo postPicture = null;
        PictureInfo postPictureBigOption = null;

        // Success needs both an ok status and a non-null body; an ok status with a null body falls
        // into the error branch.
        if (isOk && response != null) {
            // Either picture object may be absent, and null is then passed to onSuccess in its
            // place.
            JSONObject bigPicture = response.optJSONObject("picture_big");
            if (bigPicture != null) {
                postPictureBigOption = new PictureInfo(bigPicture);
            }

            JSONObject smallPicture = response.optJSONObject("picture");
            if (smallPicture != null) {
                postPicture = new PictureInfo(smallPicture);
            }

            if (callback != null) {
                callback.onSuccess(postPicture, postPictureBigOption);
            }

        } else {
            // Starts from the localized generic error and lets an "error" field in the body
            // replace it.
            String message = Controller.getAppContext().getString(StringIds.imageUploadError);
            if (response != null) {
                message = response.optString("error", message);
            }
            Logger.debug("ImageUploadRequestBuild", message);
            if (callback != null) {
                callback.onError(message);
            }
        }

    }

    public void upload(File image, String uuid, UploadCallback callback) {
        boolean legacy = AppConfig.isImageProxyLegacyEnabled();
        ApiRequest request;
        if (legacy) {
            request = buildSignedRequest(uuid);
        } else {
            request = buildDefaultRequest();
        }
        float quality = Theme.getDimen("psn_post_image_compression_quality", DimenIds.postImageCompressionQuality);
        int maxSize = Theme.getIntOrResource("psn_post_image_max_size", IntegerResources.postImageMaxSize);

        // Writes over the original file, so after this call the caller's file holds the resized
        // JPEG.
        image = resizeImage(image, maxSize, quality);

        // The lambda forwards the callback captured here, which may be null; handleUploadResponse
        // checks for that.
        request.setPngType().setFile(image).setObjectCallback((isOk, request1, jsonObject) -> handleUploadResponse(callback, isOk, request1, jsonObject));
        request.enqueue();
    }

    private File resizeImage(File image, float maxSize, double quality) {
        // The whole file is decoded at full size before any scaling.
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());

        try {
            ExifInterface exif = new ExifInterface(image.getAbsolutePath());
            // Reads the EXIF orientation tag with a default of 1, which leaves the matrix as
            // identity.
            int orientation = exif.getAttributeInt("Orientation", 1);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case 6:
                    // The two rotations add up to 450 degrees, a net 90-degree turn for
                    // orientation 6; orientation 3 gets 180 degrees, and any other value leaves
                    // the image as is.
                    matrix.postRotate(270.0F);
                    matrix.postRotate(180.0F);
                    break;
                case 3:
                    matrix.postRotate(180.0F);
                }
                // The bitmap is rebuilt even with an identity matrix; a failure here keeps the
                // unrotated bitmap and is only logged.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
            Logger.logDebug("ImageUploadRequestBuild", "Image could not be rotated", e);
        }

        // This is float division because maxSize is a float. Example: maxSize 1024 and a 2048×1536
        // bitmap give ratios 0.5 and 0.667, so the scale is 0.5 and the result is 1024×768. The
        // ratio has no upper cap, so a 512×512 image becomes 1024×1024.
        float ratioMax = Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
        int targetWidth = Math.round(bitmap.getWidth() * ratioMax);
        int targetHeight = Math.round(bitmap.getHeight() * ratioMax);
        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        OutputStream os;
        try {
            os = SentryFileOutputStream.Factory.create(new FileOutputStream(image), image);
            // quality is scaled by 100 to fit the JPEG range of 0 to 100; 0.8 becomes quality 80.
            // The stream goes through Sentry's file instrumentation factory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100.0D), os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Write errors are logged, and the file is returned anyway.
            Logger.logDebug("ImageUploadRequestBuild", "Error writing bitmap", e);
        }

        return image;
    }

    /**
     * onError receives the server's error text when the body has one, and otherwise the localized
     * generic message.
     */
    public interface UploadCallback {
        //called on success, picture and pictureBig can be null
        void onSuccess(PictureInfo picture, PictureInfo pictureBig);

        void onError(String message);
    }


}
