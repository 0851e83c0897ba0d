package app.map.dialog;

import android.os.Bundle;

import maps.MapHostFragment;

public class MapDialogFragment extends MapHostFragment {

    private DismissListener listener = null;

    @Override
    public void onViewStateRestored(Bundle theSavedInstanceState) {
        super.onViewStateRestored(theSavedInstanceState);
    }

    /**
     * The listener is told once the host activity is created, so it can ask for the map.
     */
    @Override
    public void onActivityCreated(Bundle theOutState) {
        super.onActivityCreated(theOutState);
        if(listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the old, and null disables the
     * callback.
     */
    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public interface DismissListener {

        void onDismiss();

    }

}
