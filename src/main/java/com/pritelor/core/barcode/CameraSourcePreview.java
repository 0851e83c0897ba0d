/*
 * start stops any previous camera before starting the new one against the overlay. stop leaves the
 * camera held for reuse, while release frees it and forgets it.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

import scanner.ScanCamera;

/**
 * Shows what the camera sees, with the overlay of found codes on top.
 */
public class CameraSourcePreview extends FrameLayout {
    private ScanCamera camera;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(ScanCamera camera, GraphicOverlay<BarcodeGraphic> overlay) throws IOException {
        // Stopping first means a restart never leaves two cameras running, though the previous
        // camera is only stopped, not released.
        stop();
        this.camera = camera;
        camera.start(overlay);
    }

    public void stop() {
        if (camera != null) {
            camera.stop();
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
