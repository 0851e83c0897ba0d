/*
 * Supplies a list of DetailsItem sections, a HeaderSection, a section id and a DataObject source.
 * It also has refresh, resume, pause and menu inflation hooks.
 */
package app.adapter;

import android.view.Menu;

import app.content.DataObject;
import app.fragments.HeaderSection;

import java.util.List;

public interface SectionProvider {

    void refresh();

    HeaderSection getAdapterState();

    void onResume();

    void onPause();

    List<DetailsItem> getSections();

    void inflateMenu(Menu menu);

    String getSectionId();

    DataObject getDataSource();
}
