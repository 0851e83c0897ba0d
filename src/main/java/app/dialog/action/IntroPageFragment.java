/*
 * Shows a single intro page: a logo loaded from the page link, a title, a description and a
 * primary action, plus a secondary or tertiary button depending on the page type. The primary
 * button runs the presenter's type-specific action. The secondary button skips the whole intro,
 * and the tertiary button finishes only this page. The title may hold a user-name placeholder,
 * which is filled in at bind time when a sync token exists and again when the presenter sees a
 * login.
 */
package app.dialog.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.model.ProductCore;

import app.content.Intro;
import app.content.Intro.IntroType;

import mvp.MvpFragment;

import session.Profile;
import session.UserKt;
import session.UserManager;

import app.resources.R;

import analytics.Nav;

import app.config2.AppConfig;

import app.sync.AttendeeSyncManager;

import app.util.ImageUtil;
import app.util.NavigationArgs;

public class IntroPageFragment extends MvpFragment<IntroPageView, IntroPagePresenter> implements IntroPageView {

    private static final String ARG_INTRO = "ARG_INTRO";
    private static final String USER_FULL_NAME_PLACEHOLDER = "{:user_full_name:}";

    private ImageView logoImage;
    private TextView titleText;

    private TextView descriptionText;
    private Button primaryButton;
    private Button secondaryButton;
    private Button tertiaryButton;
    private DialogAction callback;

    /**
     * The title comes from page.name() and is set before the placeholder step. Without a sync
     * token, replacement waits for the presenter's login event.
     */
    private void bindPage(Intro page) {
        ImageUtil.ImageViewRequest.forUrl(logoImage, page.getLink()).load();

        titleText.setText(page.name());

        if (AttendeeSyncManager.getInstance().hasSyncToken()) {
            replaceUserNamePlaceholder();
        }

        descriptionText.setText(page.getDescription());

        primaryButton.setText(page.getActionText());

        IntroPagePresenter intro = getPresenter();
        primaryButton.setOnClickListener(v -> onPrimaryClick(intro, v));

        // The in-page skip button is hidden when the host's bottom bar supplies its own negative
        // action, as well as for PLAIN and mandatory pages. HYBRID_ATTENDANCE pages use the
        // tertiary button instead, which advances rather than skipping everything.
        if (page.getType() == IntroType.PLAIN || AppConfig.isIntroBottomBarNegativeButtonEnabled() || page.isMandatory()) {
            secondaryButton.setVisibility(View.GONE);
        } else {
            if (page.getType() == IntroType.HYBRID_ATTENDANCE) {
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.VISIBLE);
                tertiaryButton.setText(page.getActionSkip());
                tertiaryButton.setOnClickListener(v -> onTertiaryClick(intro, v));
            } else {
                secondaryButton.setText(page.getActionSkip());
                secondaryButton.setOnClickListener(v -> onSecondaryClick(intro, v));
            }
        }
    }

    private static Bundle createArgs(Intro introPage) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_INTRO, introPage);

        return args;
    }

    /**
     * Reads the page from the presenter at click time; a null page does nothing.
     */
    private void onPrimaryClick(IntroPagePresenter presenter, View v) {
        Intro page = presenter.getPage();

        if (page != null) {
            presenter.performAction(this, page);
        }
    }

    /**
     * A Nav("/intro") entry is written into the same bundle as the page.
     */
    public static IntroPageFragment newInstance(Intro introPage) {
        Bundle args = createArgs(introPage);

        NavigationArgs.toBundle(new Nav("/intro"), args);

        IntroPageFragment fragment = new IntroPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The callback must be set before the presenter is created, because createPresenter passes it
     * into the presenter's constructor; a later setCallback does not reach the presenter.
     */
    public static IntroPageFragment newInstanceWithCallback(Intro introPage, DialogAction callback) {
        IntroPageFragment fragment = newInstance(introPage);
        fragment.setCallback(callback);

        return fragment;
    }

    @Override
    protected IntroPagePresenter createPresenter() {
        Bundle args = getArguments();
        Object introPage = args.getSerializable(ARG_INTRO);

        return new IntroPagePresenter((Intro) introPage, callback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intro page = getPresenter().getPage();

        if (page != null) {
            bindPage(page);
        }
    }

    @Override
    public void replaceUserNamePlaceholder() {
        if (titleText == null) {
            return;
        }

        String text = titleText.getText().toString();

        if (text.contains(USER_FULL_NAME_PLACEHOLDER)) {
            UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
            Profile profile = UserKt.getProfile(userManager);
            String username = profile != null ? profile.getName() : null;
            text = text.replace(USER_FULL_NAME_PLACEHOLDER, username != null ? username : getContext().getString(R.string.userFallbackName));
            titleText.setText(text);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logoImage = view.findViewById(R.id.image);
        titleText = view.findViewById(R.id.tvTitle);
        descriptionText = view.findViewById(R.id.tvDescription);
        primaryButton = view.findViewById(R.id.btPrimary);
        secondaryButton = view.findViewById(R.id.btSecondary);
        tertiaryButton = view.findViewById(R.id.btTertiary);
    }

    /**
     * Posts a normal navigation event, so the intro moves past this page.
     */
    private static void onTertiaryClick(IntroPagePresenter presenter, View ignored) {
        presenter.finishPage();
    }

    /**
     * Posts a skip-all navigation event.
     */
    private static void onSecondaryClick(IntroPagePresenter presenter, View ignored) {
        presenter.skipIntro();
    }

    @Override
    protected IntroPageView getMvpView() {
        return this;
    }

    protected void setCallback(DialogAction callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_page, container, false);
    }

    @Override
    protected boolean shouldRetainPresenter() {
        return false;
    }
}
