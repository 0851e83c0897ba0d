/*
 * Attachable extension that takes a NavCommand, answers back presses with a boolean, restores from
 * a Bundle and receives activity results.
 */
package app.adapter;

import android.content.Intent;
import android.os.Bundle;

import app.nav.NavCommand;

public interface ActivityResultListener extends Attachable {
    void setAdapter(NavCommand adapter);
    boolean onBackPress();
    void restoreState(Bundle savedInstanceState);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
