/*
 * Resolves a Nav's item and calls its onRelease with the application context, but only for a
 * non-null item whose isSelectable() is false.
 */
package analytics;

import android.content.Context;

import com.selbero.azimov.Controller;

import app.content.DataObject;

public class ItemClickHandler {

    public void openItem(Nav nav) {
        DataObject dataObject = nav.resolveItem();

        if (dataObject == null || dataObject.isSelectable()) {
            return;
        }

        Context ctx = Controller.getAppContext();

        dataObject.onRelease(ctx);
    }
}
