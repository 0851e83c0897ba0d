/*
 * Only the nested Builder does work. Its setters collect the label, icon, tag, click handling,
 * highlight and colour. show or build then creates a Button from them and adds it to the bar. Each
 * show call adds another button, so calling it twice gives two tabs.
 */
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
        /**
         * There are two click paths: this Runnable, and listener below, which wins when both are
         * set.
         */
        private Runnable onClick;
        private String tag;
        /**
         * Must be set before show, which builds the button from this bar's context.
         */
        private BottomBarView bottomBar;
        private View.OnClickListener listener;
        private boolean highlighted;
        private Integer color;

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

        /** The names the game screens use: a click listener that gets the button, a highlighted look. */
        public Builder onClick(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder highlighted() {
            this.highlighted = true;
            return this;
        }

        public Builder into(BottomBarView bottomBar) {
            return attachTo(bottomBar);
        }

        /** The button's text colour; null keeps the default. */
        public Builder setColor(Integer color) {
            this.color = color;
            return this;
        }

        public void build() {
            show();
        }

        /** Adds the button as an equal-width tab of the bar and shows the bar. */
        public void show() {
            Button button = new Button(bottomBar.getContext());
            button.setText(label);
            button.setTag(tag);
            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            // Without a listener, the click runs onClick, so one of the two must be set or a click
            // throws NullPointerException.
            button.setOnClickListener(listener != null ? listener : view -> onClick.run());
            // The highlighted look comes from the button's selected state.
            button.setSelected(highlighted);
            if (color != null) {
                button.setTextColor(color);
            }
            // Width 0 with weight 1 gives each tab an equal share, so every new tab narrows the
            // ones already there.
            bottomBar.addTab(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
