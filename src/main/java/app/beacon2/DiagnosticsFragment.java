/*
 * Shows the diagnostics rows in a RecyclerView built in code. onCreate asks the presenter to start
 * a background load, and the presenter later calls showData on the main thread, which hands the
 * list to the SettingsAdapter. The last list received is kept in items, so a view recreated
 * afterwards is filled at once instead of waiting for another load.
 */
package app.beacon2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.mvp.view.DataView;
import app.util.AppUtils;

public class DiagnosticsFragment
        extends mvp.MvpFragment<app.mvp.view.DataView<List<Object>>, DiagnosticsPresenter>
        implements app.mvp.view.DataView<List<Object>> {

    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    /**
     * Last list delivered by the presenter; null until the first showData call.
     */
    private List<Object> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter().startLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        adapter = new SettingsAdapter();

        int padding = AppUtils.dpToPx(8);
        recyclerView.setPadding(padding, 0, padding, 0);
        // Only a list that has already arrived is rebound here; otherwise the adapter starts empty
        // until showData.
        if (items != null) {
            adapter.setItems(items);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    protected DataView<List<Object>> getMvpView() {
        return this;
    }

    @Override
    public void showData(List<Object> data) {
        items = data;
        adapter.setItems(data);
    }

    @Override
    protected DiagnosticsPresenter createPresenter() {
        return new DiagnosticsPresenter();
    }
}
