/*
 * Builds an item's details page: a scroll view holding the header and the visible sections, with a
 * bottom bar fixed below it. Once the view exists, the detail module creates the controller with
 * this fragment as its CardHost. The controller creates the sections, and showSections lays them
 * out through a DetailsTabController and binds them. On resume, the static sectionsDirty flag
 * chooses between a full rebuild and a refresh of the existing sections. The fragment destroys the
 * controller when it is itself destroyed.
 */
package app.ui2;

import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import analytics.Nav;
import app.adapter.Attachable;
import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.adapter.DetailsViewHolder;
import app.content.DetailsTabController;
import app.detail.DetailModuleContract;
import app.fragments.HeaderSection;
import app.resources.ViewIds;
import app.util.BottomBarFinder;

/**
 * The details screen of one item (an event, attendee, venue, ...; DetailModule's "/detail" and
 * its aliases): the item's header and then its sections, one under the other, as the detail
 * module's controller builds them for this screen.
 */
public class DetailsViewFragment extends LifecycleFragment implements CardHost {

    /** Set when the shown sections are out of date; the next resume rebuilds them. */
    public static boolean sectionsDirty;

    /** Height kept above the name when the header shows no image. */
    public int imageHeight;

    /**
     * Null until onViewCreated, so each lifecycle method checks it first.
     */
    private DetailsViewHolder controller;
    /**
     * Holds the header and tab views. showSections empties and refills it.
     */
    private LinearLayout sectionsView;
    private BottomBarView bottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        // a short page's tabs share its height (each a fillViewport page): a fragment section's list gets the rest
        scroll.setFillViewport(true);
        sectionsView = new LinearLayout(inflater.getContext());
        sectionsView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(sectionsView);
        // The page holds the bottom bar that it hands out (getBottomBar), below its sections.
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // A height of zero with weight 1 lets the scroll view take all the height the bottom bar
        // leaves.
        page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        BottomBarView bar = new BottomBarView(inflater.getContext(), null);
        // The id lets BottomBarFinder find this bar again in onViewCreated.
        bar.setId(ViewIds.bottomBar);
        page.addView(bar);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomBar = BottomBarFinder.findBottomBar(view, ViewIds.bottomBar);
        DetailModuleContract module = ProductCore.getInstance().getModule(DetailModuleContract.class);
        // This fragment is passed as the CardHost, so sections reach the nav, the bottom bar and
        // the window token through the overrides below.
        controller = module.createViewHolder(this);
        showSections();
    }

    private void showSections() {
        // Cleared first so a rebuild from onResume does not stack a second copy of the sections.
        sectionsView.removeAllViews();
        if (controller == null) {
            return;
        }
        // Must run before getHeader and getSections, which read what it created.
        controller.createSections();
        HeaderSection header = controller.getHeader();
        if (header != null) {
            sectionsView.addView(header.createView(sectionsView));
            // Bound only after its view has been created and added.
            header.onBind();
        }
        List<DetailsItem> sections = new ArrayList<>();
        for (DetailsItem section : controller.getSections()) {
            // Hidden sections are neither laid out nor bound.
            if (!section.isHidden()) {
                sections.add(section);
            }
        }
        if (!sections.isEmpty()) {
            // The sections laid out by the page's tabs (details_display_tabs), each under its header.
            DetailsTabController tabs = new DetailsTabController();
            tabs.remove(controller.getDisplayType()); // loads the display type's tabs
            tabs.setItems(sections);
            for (int i = 0; i < tabs.getCount(); i++) {
                // Each tab gets an equal weight of the sections view's height, which fillViewport
                // stretches to the screen on short pages.
                sectionsView.addView(tabs.createItemView(getActivity(), i, 0, null),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // Binding waits until every tab view has been added.
            for (DetailsItem section : sections) {
                section.onBind();
            }
        }
        // Makes onCreateOptionsMenu run again, so the controller can fit the menu to the rebuilt
        // sections.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is shared by every instance. The first one to resume clears it, so other open
        // detail screens only refresh.
        if (sectionsDirty) {
            sectionsDirty = false;
            showSections();
        } else if (controller != null) {
            // Without a rebuild, the existing sections refresh their own content.
            controller.refresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (controller != null) {
            controller.configureMenu(menu);
        }
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            // The controller is torn down before the fragment's own teardown.
            controller.destroy();
        }
        super.onDestroy();
    }

    @Override
    public Nav getNav() {
        return getNavigation();
    }

    @Override
    public BottomBarView getBottomBar() {
        return bottomBar;
    }

    @Override
    public WeakReference<Fragment> getFragmentRef() {
        // Each call returns a fresh weak reference, so the holders that keep one do not keep the
        // fragment alive.
        return new WeakReference<>(this);
    }

    @Override
    public void addAttachable(Attachable section) {
        // The section is registered through LifecycleFragment's addListener.
        addListener(section);
    }

    @Override
    public IBinder getWindowToken() {
        View view = getView();
        // Returns null before the view is created or after it is destroyed.
        return view != null ? view.getWindowToken() : null;
    }
}
