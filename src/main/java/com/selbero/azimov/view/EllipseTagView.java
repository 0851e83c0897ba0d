/*
 * Deprecated tag view that shows a count for a group of collapsed items instead of a tag value.
 * Its text is formatted from the ellipse size, and updateEllipse runs whenever that size is set.
 * Opening the tag list publishes a change on the data object rather than opening a list.
 */
package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.View;

import app.adapter.EllipseView;
import analytics.Nav;
import analytics.TagValue;
import app.content.DataObject;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.util.AppUtils;

/**
 * Tag view showing the size of an ellipsed group.
 */
@Deprecated
public class EllipseTagView extends TagView implements EllipseView {

    /**
     * Size of the ellipse group.
     */
    private int ellipseSize;

    /**
     * Data object.
     */
    private DataObject dataObject;
    
    /**
     * Constructor.
     */
    public EllipseTagView(final DataObject dataObject, final int ellipseSize, final Nav nav) {
        // The tag value is built from the data object's serial, while the text shown comes from
        // getTagText.
        super(new TagValue("" + dataObject.getSerial()), nav, null);
        this.ellipseSize = ellipseSize;
        this.updateEllipse();

        this.dataObject = dataObject;
    }

    @Override
    protected void styleTag() {
        // Set background
        this.setBackgroundResource(ResourceIdsTwo.tagBackground);

        // Set padding
        final int pad = AppUtils.dpToPx(4);
        this.setPadding(pad, pad, pad, pad);

        this.setGravity(Gravity.CENTER);
    }
    
    public void setDataObject(DataObject dataObject) {
    	this.dataObject = dataObject;
    }
    
    @Override
    public void setEllipseSize(final int ellipseSize) {
        this.ellipseSize = ellipseSize;
        this.updateEllipse();
    }

    @Override
    protected void openTagList() {
        // Needs a data object, supplied by the constructor or by setDataObject.
        this.dataObject.publishChange();
    }

    @Override
    protected String getTagText() {
        // Formats the count through the tag-count string resource, with ellipseSize as its
        // argument.
        return this.getContext().getString(StringIds.tagCount, this.ellipseSize);
    }

    @Override
    public View getView() {
        return this;
    }

}
