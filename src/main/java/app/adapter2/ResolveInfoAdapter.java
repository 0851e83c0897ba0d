package app.adapter2;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The apps that can take a share (app/dialog/ShareDialog): one row each with its icon and label.
 */
public class ResolveInfoAdapter extends BaseAdapter {
    private final List<ResolveInfo> targets;
    private final PackageManager packageManager;

    public ResolveInfoAdapter(List<ResolveInfo> targets, PackageManager packageManager) {
        this.targets = targets;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return targets.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.activity_list_item, parent, false);
        ResolveInfo target = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(target.loadLabel(packageManager));
        ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(target.loadIcon(packageManager));
        return row;
    }
}
