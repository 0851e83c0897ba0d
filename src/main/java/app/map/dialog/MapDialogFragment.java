package app.map.dialog;

import android.os.Bundle;

import app.ui2.BaseMapFragment;

public class MapDialogFragment extends BaseMapFragment {

    private DismissListener listener = null;

    @Override
    public void q2(Bundle theSavedInstanceState) {
        super.q2(theSavedInstanceState);
    }

    /**
     * Dismissal is signalled while saving state, so the listener fires whenever this fragment
     * saves its state, not only on a real dismiss.
     */
    @Override
    public void K1(Bundle theOutState) {
        super.K1(theOutState);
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
