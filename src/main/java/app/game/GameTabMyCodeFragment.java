/*
 * Shows the user's code for one game tab as text and as a QR image. The tab comes from fragment
 * arguments set by newInstance and read in onCreate, and the views bind in onViewCreated. A
 * GameTabUpdatedEvent carrying the same key replaces the stored tab and rebinds the views.
 */
package app.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;

import app.content.Theme;
import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui2.BaseScreenFragment;
import app.util.ImageUtil;
import com.squareup.otto.Subscribe;

public class GameTabMyCodeFragment extends BaseScreenFragment {
    /**
     * Set in onCreate from the arguments that newInstance writes, and replaced by matching tab
     * updates.
     */
    private CodeTab tab;

    private void bindTitle(View v) {
        TextView textView = (TextView) v.findViewById(ViewIds.game_my_code_text);
        textView.setText(this.tab.getCode());
    }

    /**
     * The QR image is square, with its side taken from a dimension resource. If generation returns
     * null the image is hidden, and a later successful bind does not make it visible again.
     */
    private void bindImage(View v) {
        ImageView img = (ImageView) v.findViewById(ViewIds.game_my_code_image);
        int qrSize = Theme.DimenLookup.of(Controller.getAppContext()).withResId(DimenIds.game_my_code_size).resolveInt();
        Drawable drawable = ImageUtil.generateQrDrawable(this.tab.getCode(), qrSize, qrSize);
        if (drawable != null) {
            img.setImageDrawable(drawable);
        } else {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * The image is bound before the text; both read the same stored tab.
     */
    private void bindView(View v) {
        bindImage(v);
        bindTitle(v);
    }

    public static GameTabMyCodeFragment newInstance(CodeTab tab) {
        GameTabMyCodeFragment fragment = new GameTabMyCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_CODE", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance; a fragment created without them has no arguments to
        // read here.
        this.tab = (CodeTab) getArguments().getParcelable("ARG_GAME_TAB_MY_CODE");
    }

    @Override
    public boolean shouldRegisterOnCreate() {
        return true;
    }

    @Subscribe
    public void onGameTabUpdated(GameTabUpdatedEvent event) {
        // Updates that arrive without a view are dropped, so the stored tab keeps its old value.
        if (getView() == null) {
            return;
        }
        // Only a tab with the same key is taken, and it is cast to CodeTab, so that key must carry
        // a CodeTab.
        if (this.tab.getKey().equals(event.getTab().getKey())) {
            this.tab = (CodeTab) event.getTab();
            bindView(getView());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_game_my_code, container, false);
    }
}
