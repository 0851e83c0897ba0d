/*
 * Puts images on screen and into memory. ImageViewRequest is a builder that hands a model to Glide
 * and adds placeholder, error and visibility handling. UrlBitmapTask and loadFromUrl fetch a file
 * through MediaCache on a two-thread pool, then post the decoded bitmap back to the main thread.
 * Bitmap decoding goes through decodeSampledPath or decodeUriScreenSize. Both read the bounds
 * first and let sampleSize pick a power-of-two reduction, with the screen size as the default
 * target. The other helpers convert, measure, save and blur bitmaps, and make QR codes and camera
 * intents.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.content.ModelBootstrap;
import qrcode.QrCodeGenerator;

/**
 * Image loading for the app: into ImageViews (Glide), into Bitmaps through the MediaCache file
 * cache, and decoding, sizing and camera helpers.
 */
public final class ImageUtil {

    /**
     * Shared by every UrlBitmapTask. At most two fetches and decodes run at once, and the rest
     * wait in the pool's queue in submission order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so results computed on the pool are delivered on the thread where
     * views may be touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageUtil() {
    }

    /**
     * A target width and height in pixels. sampleSize treats a zero or negative side as no target.
     */
    public static class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Exactly one outcome is filled in: intent and file when a capture intent exists, otherwise
     * only message.
     */
    public static class CameraIntentResult {
        public final Intent intent;
        public final File file;
        /** The text to show when no camera intent could be made. */
        public final String message;

        CameraIntentResult(Intent intent, File file, String message) {
            this.intent = intent;
            this.file = file;
            this.message = message;
        }
    }

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    public interface FinishListener {
        void onFinish(Boolean success);
    }

    /** Loads a url (or any model Glide takes) into an ImageView, with a placeholder. */
    public static class ImageViewRequest {
        private final ImageView imageView;
        private final Object model;
        /**
         * When both placeholders are set, the drawable wins and placeholderRes is ignored. A
         * placeholderRes of zero means no resource.
         */
        private Drawable placeholder;
        private int placeholderRes;
        private boolean noAnimation;
        /**
         * Also hides the view for a null or empty model when no placeholder is set. A later
         * successful load shows the view again.
         */
        private boolean hideOnFailure;
        private Runnable successListener;
        private FinishListener finishListener;

        private ImageViewRequest(ImageView imageView, Object model) {
            this.imageView = imageView;
            this.model = model;
        }

        public static ImageViewRequest forUrl(ImageView imageView, String url) {
            return new ImageViewRequest(imageView, url);
        }

        public static ImageViewRequest forModel(ImageView imageView, Object model) {
            return new ImageViewRequest(imageView, model);
        }

        public ImageViewRequest setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public ImageViewRequest setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public ImageViewRequest setPlaceholderStyle(ViewUtil.PlaceholderType type) {
            // Resolves the drawable at once from the view's context and replaces any earlier
            // setPlaceholder value.
            this.placeholder = ViewUtil.getPlaceholder(imageView.getContext(), type);
            return this;
        }

        public ImageViewRequest setNoAnimation(boolean noAnimation) {
            this.noAnimation = noAnimation;
            return this;
        }

        public ImageViewRequest setHideOnFailure(boolean hideOnFailure) {
            this.hideOnFailure = hideOnFailure;
            return this;
        }

        public ImageViewRequest setSuccessListener(Runnable successListener) {
            this.successListener = successListener;
            return this;
        }

        /** Told once the load ends: true when the image was set, false when it failed. */
        public ImageViewRequest setFinishListener(FinishListener finishListener) {
            this.finishListener = finishListener;
            return this;
        }

        public void load() {
            // A null model or empty string never reaches Glide, and neither listener is called on
            // this path.
            if (model == null || (model instanceof String && TextUtils.isEmpty((String) model))) {
                // Nothing to fetch: the placeholder stands in.
                if (placeholder != null) imageView.setImageDrawable(placeholder);
                else if (placeholderRes != 0) imageView.setImageResource(placeholderRes);
                else if (hideOnFailure) imageView.setVisibility(View.GONE);
                return;
            }
            RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).load(model);
            // The same placeholder doubles as the error image, so a failed load leaves it showing.
            if (placeholder != null) request = request.placeholder(placeholder).error(placeholder);
            else if (placeholderRes != 0) request = request.placeholder(placeholderRes).error(placeholderRes);
            if (noAnimation) request = request.dontAnimate();
            // A listener is attached only when one of these three needs it; otherwise Glide runs
            // with its defaults.
            if (hideOnFailure || successListener != null || finishListener != null) {
                request = request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> target, boolean isFirstResource) {
                        if (hideOnFailure) imageView.setVisibility(View.GONE);
                        if (finishListener != null) finishListener.onFinish(false);
                        // Returning false lets Glide go on to put the error drawable on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Restores visibility in case an earlier failure, or the empty-model path,
                        // hid this view.
                        if (hideOnFailure) imageView.setVisibility(View.VISIBLE);
                        if (successListener != null) successListener.run();
                        if (finishListener != null) finishListener.onFinish(true);
                        // Returning false lets Glide set the drawable as usual. successListener
                        // runs before finishListener, and both run before the image is set.
                        return false;
                    }
                });
            }
            // Glide ties the request to the lifecycle of the view's context and replaces any
            // earlier request on the same view.
            request.into(imageView);
        }
    }

    /**
     * Fetches a url through the MediaCache file cache and decodes it off the main thread; the
     * callback runs on the main thread with the bitmap, or null and success false.
     */
    public static class UrlBitmapTask {
        private final String url;
        private final MediaCache.BitmapCallback callback;
        /**
         * Null means the screen size, which is read on the pool thread when execute runs.
         */
        private ImageSize size;

        private UrlBitmapTask(String url, MediaCache.BitmapCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        public static UrlBitmapTask forUrl(String url, MediaCache.BitmapCallback callback) {
            return new UrlBitmapTask(url, callback);
        }

        public UrlBitmapTask setSize(int width, int height) {
            this.size = new ImageSize(width, height);
            return this;
        }

        public void execute() {
            // The whole fetch and decode runs on the pool, and execute returns at once.
            executor.execute(() -> {
                Bitmap bitmap = null;
                try {
                    // A null file skips decoding, so the callback gets a null bitmap.
                    File file = MediaCache.getInstance().fetchFile(url);
                    if (file != null) {
                        bitmap = decodeSampledPath(file.getPath(), size != null ? size : getScreenSize());
                    }
                } catch (Throwable t) {
                    Logger.info("ImageUtil", String.valueOf(t.getMessage()));
                }
                final Bitmap result = bitmap;
                // Posted even on failure. The success flag only says whether a bitmap was decoded.
                mainHandler.post(() -> callback.onBitmapReady(url, result, result != null));
            });
        }
    }

    public static void loadFromUrl(String url, BitmapListener listener) {
        // Drops the url and the success flag, so the listener gets only the bitmap or null, on the
        // main thread.
        UrlBitmapTask.forUrl(url, (u, bitmap, success) -> listener.onBitmap(bitmap)).execute();
    }

    /** The bitmap of a url that MediaCache already holds, or null. */
    public static Bitmap getCachedBitmap(String url) {
        // The in-memory drawable is tried first. Only a BitmapDrawable has a bitmap to return;
        // other kinds fall through to the cached file.
        Drawable drawable = MediaCache.getCachedDrawable(url);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        File file = MediaCache.getInstance().getCachedFile(url);
        // Decodes on the calling thread, sampled to the screen size. Returns null when the file
        // isn't cached.
        return file != null ? decodeSampledPath(file.getPath(), getScreenSize()) : null;
    }

    public static void clearCache() {
        // Frees only Glide's memory cache; MediaCache files are not touched. Glide expects this
        // call on the main thread.
        Glide.get(Controller.getAppContext()).clearMemory();
    }

    /** A QR code of the text, or null when it can't be drawn. */
    public static Drawable generateQrDrawable(String text, int width, int height) {
        // A null bitmap from the generator gives a null drawable instead of an exception.
        Bitmap bitmap = new QrCodeGenerator(width, height, "QR_CODE", text).toBitmap();
        return bitmap != null ? toDrawable(Controller.getAppContext(), bitmap) : null;
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A 100x50 vector drawable counts 4*100*50 = 20000 bytes. A drawable with no intrinsic size
     * reports -1, so it counts as 1x1, which is 4 bytes. A BitmapDrawable without a bitmap takes
     * the same fallback.
     */
    public static long getDrawableByteCount(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap().getAllocationByteCount();
        }
        // Other drawables are counted by their drawn size at four bytes a pixel.
        return 4L * Math.max(drawable.getIntrinsicWidth(), 1) * Math.max(drawable.getIntrinsicHeight(), 1);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Pixel dimensions of the display. This is the default target for every screen-sized decode
     * here.
     */
    public static ImageSize getScreenSize() {
        DisplayMetrics metrics = Controller.getAppContext().getResources().getDisplayMetrics();
        return new ImageSize(metrics.widthPixels, metrics.heightPixels);
    }

    /** The power of two by which an image of width x height is sampled down to about the target size. */
    static int sampleSize(int width, int height, ImageSize target) {
        int sample = 1;
        // A missing target, or one with a non-positive side, means decoding at full size.
        if (target == null || target.getWidth() <= 0 || target.getHeight() <= 0) return sample;
        // Doubles while both halved sides still reach the target. For 4000x3000 and a 1000x700
        // target, it goes 1, then 2 (2000x1500), then 4 (1000x750), and stops at 4 because 500 <
        // 1000. For a 1080x1920 target, 1500 < 1920 at once, so the result is 1.
        while (width / (sample * 2) >= target.getWidth() && height / (sample * 2) >= target.getHeight()) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeSampledPath(String path, ImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The decoded image is the file's size divided by this factor. It stays at least the
        // target size on both sides, unless the file is already smaller.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size);
        // The second pass decodes the pixels with the same options and gives null when the file
        // can't be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(File file, ImageSize size) {
        return decodeSampledPath(file.getPath(), size);
    }

    public static Bitmap decodeFileScreenSize(File file) {
        return decodeSampledPath(file.getPath(), getScreenSize());
    }

    public static Bitmap decodeUriScreenSize(Uri uri) {
        Context context = Controller.getAppContext();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, getScreenSize());
            options.inJustDecodeBounds = false;
            // The bounds pass consumed the first stream, so the uri is opened again for the real
            // decode. Try-with-resources closes each stream.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            Logger.info("ImageUtil", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /** Writes the bitmap as a PNG in the cache folder and returns its path, or null. */
    public static String saveBitmapAsPng(Bitmap bitmap) {
        if (bitmap == null) return null;
        File file = new File(ModelBootstrap.getCachePath(Controller.getAppContext()), "image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            Logger.info("ImageUtil", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /** The file path of a gallery content uri, or null when it has none. */
    public static String getGalleryPath(Uri uri) {
        // A file: uri already carries the path, so only other schemes go through the content
        // resolver.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Only the DATA column is read. A null cursor, a cursor with no row, or a query failure
        // all give null.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = Controller.getAppContext().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.info("ImageUtil", String.valueOf(e.getMessage()));
        }
        return null;
    }

    /** A camera intent writing to a new file in the cache folder, offered in a chooser with the message. */
    public static CameraIntentResult createCameraIntent(Context context, String message) {
        File file = new File(ModelBootstrap.getCachePath(context), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent capture = AppUtils.createImageCaptureIntent(context, file);
        // When AppUtils gives no capture intent, no chooser is built and the result carries the
        // message instead.
        Intent intent = capture != null ? Intent.createChooser(capture, message) : null;
        return new CameraIntentResult(intent, intent != null ? file : null, intent != null ? null : message);
    }

    /**
     * A small, blurred copy of the image with a border color wash, for backgrounds (the url only
     * names the source).
     */
    public static Bitmap blurBitmap(Context context, Bitmap image, String url, int borderColor) {
        // Shrinks each side to an eighth so the blur touches few pixels: 800x600 becomes 100x75. A
        // side shorter than 8 pixels becomes 1.
        int width = Math.max(1, image.getWidth() / 8);
        int height = Math.max(1, image.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        // Box blur over a 5x5 window (radius 2) on the shrunken image. Together with the scaling,
        // it smears across about 40 source pixels.
        int radius = 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        // Neighbours past an edge are clamped to the border pixel, so every window
                        // has 25 samples and n is always 25.
                        int px = Math.min(width - 1, Math.max(0, x + dx));
                        int py = Math.min(height - 1, Math.max(0, y + dy));
                        int c = pixels[py * width + px];
                        // The unsigned shift keeps alpha within 0..255. Each channel sum is at
                        // most 25*255, far below int overflow.
                        a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                    }
                }
                // Each average is a mean of bytes and stays within 0..255, so the channels pack
                // back into ARGB without spilling over.
                out[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        // A bitmap made from an int array is immutable, so it is copied to a mutable one that a
        // Canvas can draw on.
        Bitmap blurred = Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        Paint wash = new Paint();
        wash.setColor(borderColor);
        // Alpha 80 of 255 is about 31%. It replaces the color's own alpha and keeps its RGB,
        // because setAlpha comes after setColor.
        wash.setAlpha(80);
        // The wash covers the whole small bitmap. The returned bitmap stays at the reduced size.
        new Canvas(blurred).drawRect(0, 0, width, height, wash);
        return blurred;
    }
}
