package app.content;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbero.azimov.view.BottomBarView;

/**
 * An action button of a screen's bottom bar (export, logout, sync, map actions...): built with its label and
 * optional icon, tagged so that the screen can remove it again (BottomBarView.removeTab), shown by show().
 */
public class ActionDialog {

    public static class Builder {
        private final CharSequence label;
        private final Drawable icon;
        private Runnable onClick;
        private String tag;
        private BottomBarView bottomBar;

        public Builder(CharSequence label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }

        public Builder setOnClick(Runnable onClick) {
            this.onClick = onClick;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder attachTo(BottomBarView bottomBar) {
            this.bottomBar = bottomBar;
            return this;
        }

        /** Adds the button as an equal-width tab of the bar and shows the bar. */
        public void show() {
            Button button = new Button(bottomBar.getContext());
            button.setText(label);
            button.setTag(tag);
            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            button.setOnClickListener(view -> onClick.run());
            bottomBar.addTab(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
