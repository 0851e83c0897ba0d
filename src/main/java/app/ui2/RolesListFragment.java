/*
 * Shows the roles stored in the encrypted database in a vertical RecyclerView, with an empty view
 * when there are none. Each resume starts an RxJava load that reads roles on the IO scheduler and
 * gathers them into one list. showRoles then receives that list on the main thread. Pausing clears
 * the subscription so no result arrives while paused. The options menu is replaced by the roles
 * menu, whose login item starts an attendee login.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.login.LoginListener;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import app.favorites.EncryptedDatabaseManager;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceMenus;

import app.adapter2.RowAdapter;

import app.model.SyncMode;

import app.sync.AttendeeSyncManager;

import session.Role;
import session.RoleStore;

import app.util.Logger;

public class RolesListFragment extends LifecycleFragment {

    /**
     * Holds the load subscription; cleared in onPause and refilled in onResume.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private RecyclerView recyclerView;

    private EmptyView emptyView;

    private RowAdapter rolesAdapter;

    /**
     * Runs on the main thread and needs the views from onViewCreated; the adapter gets the list
     * whether it is empty or not.
     */
    private void showRoles(List<Role> data) {
        if (data.isEmpty()) {
            emptyView.setState(0);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        rolesAdapter.setItems(data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by other menus so only the roles menu shows.
        menu.clear();
        inflater.inflate(ResourceMenus.rolesMenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result;

        if (ResourceIds2.loginMenuItem == itemId) {
            AttendeeSyncManager.getInstance().requestLogin(getActivity(), new LoginListener());

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear disposes the running load but keeps the container usable for the next resume.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadRoles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(ResourceIds2.rolesList);
        emptyView = view.findViewById(ResourceIds2.emptyView);
        rolesAdapter = new RowAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(Controller.getAppContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(rolesAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public SyncMode getScope() {
        return SyncMode.MASTER;
    }

    public void loadRoles() {
        RoleStore store;

        // A new store over the encrypted database is made on each load.
        store = new session.SqlCipherRoleStore(EncryptedDatabaseManager.getInstance().getDatabase());

        disposables.add(store
                .getRoles()
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::showRoles,
                        RolesListFragment::logError
                )
        );
    }

    /**
     * Only the message is logged under a fixed tag; the list keeps whatever it showed before.
     */
    private static void logError(Throwable throwable) throws Exception {
        Logger.debug("RolesList_Fragment", throwable.getMessage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragmentRolesList, parent, false);
    }
}
