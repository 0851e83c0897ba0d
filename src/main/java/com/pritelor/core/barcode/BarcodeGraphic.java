/*
 * Draws a green outline around the bounding box of the latest barcode handed to updateItem.
 * updateItem may run off the UI thread, hence the volatile field and postInvalidate.
 */
package com.pritelor.core.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Outline of one barcode in view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint paint = new Paint();
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Reads the field once so a concurrent updateItem cannot swap it between the null check
        // and the drawing.
        Barcode current = barcode;
        if (current != null && current.cornerPoints != null) {
            Rect box = current.getBoundingBox();
            canvas.drawRect(box, paint);
        }
    }
}
