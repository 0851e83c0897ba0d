/*
 * Adapts a Bitmap resource into a BitmapDrawable resource using the Resources captured at
 * construction.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import e6.k_2;

import i5.h_2;

import k5.v_2;

import r5.u_2;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap}s into {@link
 * BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        this.resources = k_2.d(resources);
    }

    @Override
    public v_2<BitmapDrawable> transcode(v_2<Bitmap> toTranscode,
                                         h_2 options) {
        // options is not read; the result depends only on the stored Resources and the given
        // Bitmap resource.
        return u_2.f(resources, toTranscode);
    }
}
