/*
 * Builds and keeps the sections of a details screen for the item that the host's navigation
 * resolves to. The constructor resolves that item once and, for an enabled attendee item, starts
 * an attendee sync. createSections reads the item's display rows from a cursor and turns each row
 * into a section through the factory's row builder, keeping a header apart from the list.
 * Attachable sections are handed to the host on the main thread, and refresh and destroy walk the
 * stored list under a lock on it.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import analytics.Nav;

import app.content.DataObject;
import app.content.DetailsDisplayQuery;
import app.detail.DetailModuleContract;
import app.fragments.HeaderSection;
import app.listing.CursorRowBuilder;
import app.util.AppUtils;
import app.util.EventChecks;
import app.util.Logger;

import app.adapter.Attachable;
import app.adapter.DetailsViewHolder;
import app.adapter.CardHost;
import app.adapter.DetailsItem;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import app.sync.AttendeeSync;

public class DetailsController implements DetailsViewHolder {
  protected final Context context;
  protected final DataObject details;
  protected final CardHost host;
  protected final DetailModuleContract sectionFactory;
  protected HeaderSection header;
  /**
   * createSections replaces this list as a whole, so a list obtained earlier from getSections
   * keeps showing the list that was current when it was asked for.
   */
  protected List<DetailsItem> sections = new Vector<>();

  public DetailsController(CardHost host, DetailModuleContract sectionFactory) {
    this.host = host;
    this.sectionFactory = sectionFactory;

    this.context = host.getActivity().getApplicationContext();
    // This runs after host is set because findModel reads the host's navigation. It yields null
    // when the host has no navigation.
    this.details = this.findModel();

    // An item that cannot be resolved skips the attendee sync, and getDisplayType then returns
    // null.
    if (this.details != null) {
      this.syncAttendee();
    }
  }

  private void syncAttendee() {
    if (this.details.isType("attendee") && AttendeeSync.isAttendeeEnabled()) {
      // The serial becomes text by string concatenation, so a serial of 42 is passed as "42".
      AttendeeSync sync = new AttendeeSync(this.details.getSerial() + "");

      sync.sync();
    }
  }

  private DataObject findModel() {
    Nav intent = this.host.getNav();

    return intent == null ? null : intent.resolveItem();
  }

  /**
   * The cast holds because createSections only calls this for sections that passed an Attachable
   * check.
   */
  private void dispatchSection(final DetailsItem prototype) {
    this.deliverSection((Attachable) prototype);
  }

  @Override
  public void destroy() {
    synchronized (this.sections) {
      for (int i = 0; i < this.sections.size(); i++) {
        this.sections.get(i).destroy();
      }

      // Each section is destroyed before the list is emptied, so a second call finds nothing to
      // destroy.
      this.sections.clear();
    }
  }

  /** Called when the host screen resumes; subclasses show what waits for it. */
  public void onResume() {
  }

  @Override
  public void refresh() {
    synchronized (this.sections) {
      for (int i = 0; i < this.sections.size(); i++) {
        this.sections.get(i).refresh();
      }
    }

    if (this.header != null) {
      this.header.refresh();
    }
  }

  @Override
  public void createSections() {
    // The cursor is closed even when binding throws. Any exception is logged, and the stored
    // sections keep their earlier value, but a header found before the failure stays set.
    try (Cursor data = this.openCursor()) {
      final List<DetailsItem> sections = new Vector<>();
      final CursorRowBuilder itemBuilder = this.createSectionBuilder();

      while (data.moveToNext()) {
        final DetailsItem section = itemBuilder.bindRow(data);

        if (section == null)
          continue;

        // A header row is not added to the list. If several rows bind to headers, the last one
        // wins.
        if (section instanceof HeaderSection) {
          this.header = (HeaderSection) section; // header availability is inspected via null check
        } else if (EventChecks.isVisibleState(section)) {
          if (section instanceof Attachable) {
            // add the section to main thread execution
            // allows section to 'hook' into a lifecycle event after
            // the activity has been created
            AppUtils.runOnMainThread(() -> this.dispatchSection(section));
          }

          // add section to be shown
          sections.add(section);
        }
      }

      // The old list is replaced only after every row has been read.
      this.sections = sections;
    } catch (Exception e) {
      Logger.logDebug("DetailsControllerImpl", "createSections ", e);
    }
  }

  private Cursor openCursor() {
    return DetailsDisplayQuery.queryDetailsDisplay(this.details, null);
  }

  public FragmentActivity getFragmentHost() {
    return this.host.getActivity();
  }

  @Override
  public HeaderSection getHeader() {
    return this.header;
  }

  @Override
  public List<DetailsItem> getSections() {
    return Collections.unmodifiableList(this.sections);
  }

  @Override
  public void configureMenu(final Menu menu) { // optional for menu configuration
  }

  @Override
  public String getDisplayType() {
    return this.details == null ? null : this.details.getDetailsDisplayType();
  }

  @Override
  public DataObject getDataObject() {
    return this.details;
  }

  protected CursorRowBuilder createSectionBuilder() {
    return this.sectionFactory.createItemPresenter(this.details, this.host);
  }

  protected void deliverSection(final Attachable section) {
    this.host.addAttachable(section);
  }
}
