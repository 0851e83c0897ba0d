/*
 * Every started camera is kept in a static list along with the one code in view. present redraws
 * each started camera's overlay, start draws the current code at once, and stop takes the camera
 * off the list. Builder setters other than setFlashMode are ignored, and zoom only multiplies a
 * stored factor.
 */
package scanner;

import android.content.Context;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.GraphicOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera (a device this host does not have). Built like the camera source the
 * scanner screens configure (facing, preview size, fps, focus and flash modes, zoom); instead of
 * frames it is shown codes: present(code) puts the code in view of every running camera, which
 * outlines it on the scanner's overlay, where the scanner reads it as it reads a detected code.
 */
public class ScanCamera {
    private static final List<ScanCamera> RUNNING = new ArrayList<>();
    private static String codeInView;

    private String flashMode;
    private float zoom = 1f;
    private GraphicOverlay<BarcodeGraphic> overlay;

    /** Puts a code in front of the camera (null takes it away). */
    public static synchronized void present(String code) {
        codeInView = code;
        for (ScanCamera camera : RUNNING) {
            camera.show();
        }
    }

    public synchronized void start(GraphicOverlay<BarcodeGraphic> overlay) {
        this.overlay = overlay;
        if (!RUNNING.contains(this)) {
            RUNNING.add(this);
        }
        show();
    }

    public synchronized void stop() {
        RUNNING.remove(this);
    }

    public void release() {
        stop();
        overlay = null;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public void zoom(float scale) {
        zoom *= scale;
    }

    private void show() {
        overlay.clear();
        if (codeInView != null) {
            Barcode barcode = new Barcode();
            barcode.rawValue = codeInView;
            barcode.displayValue = codeInView;
            BarcodeGraphic graphic = new BarcodeGraphic(overlay);
            graphic.updateItem(barcode);
            overlay.add(graphic);
        }
    }

    public static class Builder {
        private final ScanCamera camera = new ScanCamera();

        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setPreviewSize(int width, int height) {
            return this;
        }

        public Builder setFps(float fps) {
            return this;
        }

        public Builder setFocusMode(String mode) {
            return this;
        }

        public Builder setFlashMode(String mode) {
            camera.flashMode = mode;
            return this;
        }

        public ScanCamera build() {
            return camera;
        }
    }
}
