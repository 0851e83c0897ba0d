/*
 * Shows one actions tab as a four-column grid and sends each tapped action to the router as a
 * "/game_action" navigation carrying the action's key. The tab is put into the fragment arguments
 * by newInstance and read back in onCreate. Later copies of the same tab, matched by key, arrive
 * as bus events and replace the grid's list.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import analytics.Nav;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import app.ui2.BaseScreenFragment;

import app.util.ActionRouter;

public class ActionsFragment extends BaseScreenFragment {

    private ActionsTab actionsTab;
    private ActionGridAdapter actionsAdapter;

    public static ActionsFragment newInstance(ActionsTab tab) {
        ActionsFragment fragment = new ActionsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_GAME_TAB_ACTIONS", tab);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before onViewCreated, which builds the adapter from actionsTab.
        actionsTab = getArguments().getParcelable("ARG_GAME_TAB_ACTIONS");
    }

    @Subscribe
    public void onGameTabUpdated(GameTabUpdatedEvent event) {
        // The adapter only exists once the view has been created, so an event arriving without a
        // view is ignored.
        if (getView() == null) {
            return;
        }

        // Only an update for this tab's key is applied, and the cast assumes a tab with that key
        // is an ActionsTab.
        if (actionsTab.getKey().equals(event.getTab().getKey())) {
            actionsTab = (ActionsTab) event.getTab();
            actionsAdapter.setActions(actionsTab.getActions());
            // setActions has already notified the adapter, so this second call only redraws again.
            actionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(ViewIds.actionsRecycler);
        actionsAdapter = new ActionGridAdapter(actionsTab.getActions());
        // Adds one blank, invisible cell after the actions.
        actionsAdapter.setShowFooter(true);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(actionsAdapter);

        actionsAdapter.setOnActionClickListener(new ActionGridAdapter.OnActionClickListener() {
            @Override
            public void onClick(TicketOption action) {
                Nav nav = new Nav("/game_action");
                nav.setSerial(action.getKey());

                ActionRouter.routeDefault(nav);
            }
        });
    }

    @Override
    public boolean shouldRegisterOnCreate() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_game_tab_actions, container, false);
    }
}
