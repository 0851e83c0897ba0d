/*
 * Wraps a Date as a list row that shows it formatted as text, with a 5 dp side padding.
 */
package analytics;

import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;

import app.adapter.ListItem;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.ViewUtil;

import java.util.Date;

public class DateListItem implements ListItem {

    private Date date;
    private int margin;

    public DateListItem(Date date) {
        // Converted from 5 dp to pixels once per item.
        this.margin = AppUtils.dpToPx(5);
        this.date = date;
    }

    @Override
    public View createView(View convertView) {
        // The recycled view is used only for its context, and a new view is built on every call;
        // with no recycled view the app context is used.
        Context context = convertView != null ?
                convertView.getContext() : Controller.getAppContext();
        return ViewUtil.DialogBuilder.fromText(context,
                DateUtil.formatDateTime(date)).setSidePadding(margin).build();
    }

    @Override
    public Date getDate() {
        return date;
    }
}
