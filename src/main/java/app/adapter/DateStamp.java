/*
 * Supplies a Date and takes a View, returning a decorated View.
 */
package app.adapter;

import android.view.View;

import java.util.Date;

public interface DateStamp {
    View decorate(View view);

    Date getDate();

}
