package app.adapter;

import android.content.Intent;
import android.os.Bundle;

import app.nav.NavCommand;

/** Puts screens into the one or two panels of the main activity (app.ui.DualPanelControllerImpl). */
public interface PanelController {
    boolean isDualPanel();

    boolean onBackPressed();

    void restoreState(Bundle state);

    void navigate(NavCommand command);

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
