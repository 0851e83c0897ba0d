/*
 * The vision MultiProcessor calls create for each newly detected barcode and drives the returned
 * tracker through that barcode's lifecycle. Each tracker owns one BarcodeGraphic. The graphic is
 * added to the overlay when the barcode appears or reappears, and removed when it goes missing or
 * tracking ends.
 */
package com.pritelor.core.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import scanner.ScanListener;
import scanner.ScanResult;

/**
 * One tracker per barcode the detector finds: its graphic is on the overlay while the barcode is
 * in view, and the listener hears of each new barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final ScanListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, ScanListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        return new Tracker<Barcode>() {
            private boolean missing;

            @Override
            public void onNewItem(int id, Barcode item) {
                graphic.updateItem(item);
                overlay.add(graphic);
                // Only onNewItem reports to the listener, so a barcode that goes missing and comes
                // back is not reported again.
                listener.onScanResult(new ScanResult(item.rawValue));
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                graphic.updateItem(item);
                // The missing flag stops the graphic from being added again on every update while
                // the barcode stays visible.
                if (missing) {
                    missing = false;
                    overlay.add(graphic);
                }
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                missing = true;
                overlay.remove(graphic);
            }

            @Override
            public void onDone() {
                overlay.remove(graphic);
            }
        };
    }
}
