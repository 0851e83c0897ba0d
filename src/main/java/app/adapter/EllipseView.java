package app.adapter;

import android.view.View;

/** View with ellipsize options. */
public interface EllipseView {
    /**
     * Together with setEllipseSize, which takes an int size limit.
     */
    View getView();
    void setEllipseSize(int maximumSize);
}
