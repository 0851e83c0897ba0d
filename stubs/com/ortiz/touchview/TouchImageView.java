package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for TouchImageView (com.github.MikeOrtiz:TouchImageView, served only by JitPack, not
 * here): the image view that the map and image viewer screens show their picture in. The code
 * calls only ImageView's own members on it; pinch-zoom is not reproduced.
 */
public class TouchImageView extends AppCompatImageView {
  public TouchImageView(Context context) {
    super(context);
  }

  public TouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
