/*
 * Builds from one data object, which getDataObject returns; getHeader and getSections give its
 * parts, getDisplayType names how it is shown, and configureMenu receives the screen's menu.
 */
package app.adapter;

import android.view.Menu;

import java.util.List;

import app.content.DataObject;
import app.fragments.HeaderSection;

/**
 * The controller of a details screen (DetailModuleContract.createViewHolder): builds the
 * header and the sections of one data object, and its menu.
 */
public interface DetailsViewHolder {
    void destroy();

    void refresh();

    void createSections();

    HeaderSection getHeader();

    List<DetailsItem> getSections();

    void configureMenu(Menu menu);

    String getDisplayType();

    DataObject getDataObject();
}
