/*
 * Runs the intro flow: a pager of intro page fragments with a dot indicator, a skip-all button and
 * a bottom-bar action button or image. Listeners are attached only when the matching AppConfig
 * flags are on. Page loading starts after the adapter exists, and IntroPresenter later calls back
 * into showPages and showPage. Each page change is first stored in the presenter, then used to
 * refresh the indicator and the button visibility. Closing the intro finishes the host activity
 * only when that host is a LoaderIntroActivity.
 */
package app.dialog.action;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.view.DotIndicatorView;
import com.pritelor.screen.intro.LoaderIntroActivity;

import app.content.Intro;
import app.content.Intro.IntroPage;
import app.content.Intro.IntroType;
import app.content.ResourceUtils;
import app.content.Theme;

import app.resources.R;

import app.config2.AppConfig;

import mvp.MvpFragment;

import java.util.List;

public class IntroFragment extends MvpFragment<IntroView, IntroPresenter> implements IntroView {

    private static final String ARG_PAGE = "ARG_PAGE";

    private TextView skipButton;
    private TextView actionText;
    private ImageView actionImage;
    private DotIndicatorView dotIndicator;
    private ViewPager pager;
    private IntroPagerAdapter adapter;

    /**
     * The image becomes INVISIBLE and so keeps its layout space, while the text becomes GONE and
     * collapses.
     */
    private void hideActionButtons() {
        actionImage.setVisibility(View.INVISIBLE);
        actionText.setVisibility(View.GONE);
    }

    public static IntroFragment newInstance(IntroPage page) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PAGE, page);

        IntroFragment fragment = new IntroFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The index is stored in the presenter before the refresh, because the skip check in showPage
     * reads isLastPage from the presenter's own index.
     */
    private void onPageSelected(int currentIndex) {
        getPresenter().setCurrentIndex(currentIndex);

        showPage(currentIndex);
    }

    /**
     * Hides both actions for PLAIN pages, for mandatory pages, or when the bottom-bar negative
     * button is disabled. Otherwise a non-empty skip text shows the text button, and an empty or
     * null one falls back to the image.
     */
    private void updateActionButtons(int currentIndex) {
        Intro page = adapter.getPage(currentIndex);

        // Close the intro when there is no page at this index
        if (page == null) {
            closeIntro();

            return;
        }

        String buttonText = page.getActionSkip();

        if (page.getType() == IntroType.PLAIN || !AppConfig.isIntroBottomBarNegativeButtonEnabled() || page.isMandatory()) {
            hideActionButtons();

            return;
        }

        if (!TextUtils.isEmpty(buttonText) && IntroType.PLAIN != page.getType()) {
            actionImage.setVisibility(View.GONE);
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(buttonText);
        } else {
            actionImage.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.GONE);
        }
    }

    private void showSkipButton() {
        if (!AppConfig.isIntroSkipAllEnabled()) {
            return;
        }

        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * The button is hidden on the last index or whenever the presenter's current page is
     * mandatory. With three visible pages, index 2 hides it, and index 0 shows it only if skip-all
     * is enabled.
     */
    private void updateSkipVisibility(int currentIndex) {
        IntroPresenter presenter = getPresenter();
        boolean isLastPage = presenter.isLastPage() || currentIndex == presenter.getLastIndex();

        if (!isLastPage) {
            showSkipButton();
        } else {
            hideSkipButton();
        }
    }

    /**
     * A missing or non-IntroPage argument gives a presenter with a null page, and startLoading
     * then does nothing, so no pages appear.
     */
    @Override
    protected IntroPresenter createPresenter() {
        Bundle args = getArguments();
        Object page = args.getSerializable(ARG_PAGE);

        return new IntroPresenter(page instanceof IntroPage ? (IntroPage) page : null);
    }

    /**
     * Runs after onViewCreated has bound the views used here. Loading starts last, once the
     * adapter and the page listener exist, so the presenter's later showPages call finds them
     * ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ResourceUtils.setBackground(getView(), Theme.DrawableLookup.of(getContext()).withResId(R.drawable.intro_background).build());

        if (AppConfig.isIntroSkipAllEnabled()) {
            skipButton.setOnClickListener(this::onSkipClick);
        }

        if (AppConfig.isIntroBottomBarNegativeButtonEnabled()) {
            View.OnClickListener actionListener = this::onActionClick;
            actionText.setOnClickListener(actionListener);
            actionImage.setOnClickListener(actionListener);
        } else {
            hideActionButtons();
        }

        adapter = new IntroPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        dotIndicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                super.onPageSelected(index);

                IntroFragment.this.onPageSelected(index);
            }
        });

        startLoadingPages();
    }

    /**
     * The saved index is restored before loading starts, so the first showPages call opens at that
     * position, which the presenter's getCurrentIndex clamps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPresenter().restoreState(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void showPage(int index) {
        dotIndicator.setCurrentItem(index);

        updateActionButtons(index);

        updateSkipVisibility(index);
    }

    /**
     * Only a LoaderIntroActivity host gets result code 342 and is finished; any other host leaves
     * the intro open.
     */
    @Override
    public void closeIntro() {
        Activity activity = getActivity();

        if (!(activity instanceof LoaderIntroActivity)) {
            return;
        }

        activity.setResult(342);
        activity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        getPresenter().onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getPresenter().saveState(outState);
    }

    /**
     * The adapter hands the callback to each page fragment, and their presenters run it for
     * IBEACON and LOCATION pages, which starts the permission requests. showPage then refreshes
     * the indicator and buttons for the presenter's clamped index.
     */
    @Override
    public void showPages(List<Intro> pages) {
        adapter.setPages(pages, this::onPagesSet);

        showPage(getPresenter().getCurrentIndex());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        skipButton = view.findViewById(R.id.skip);
        actionText = view.findViewById(R.id.tvNegative);
        actionImage = view.findViewById(R.id.check);
        dotIndicator = view.findViewById(R.id.indicator);
        pager = view.findViewById(R.id.pager);
    }

    private void hideSkipButton() {
        skipButton.setVisibility(View.INVISIBLE);
    }

    private void onSkipClick(View view) {
        IntroPresenter presenter = getPresenter();
        presenter.skipToLastPage();
    }

    /**
     * The action advances through the current visible list without filtering it again.
     */
    private void onActionClick(View view) {
        IntroPresenter presenter = getPresenter();
        presenter.advance();
    }

    private void onPagesSet() {
        IntroPresenter presenter = getPresenter();
        presenter.requestPermissions();
    }

    private void startLoadingPages() {
        IntroPresenter presenter = getPresenter();
        presenter.startLoading();
    }

    @Override
    protected IntroView getMvpView() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    /**
     * Returns true only while the current visible page is mandatory.
     */
    @Override
    public boolean onBackPressed() {
        return getPresenter().isLastPage();
    }

    @Override
    protected boolean shouldRetainPresenter() {
        return false;
    }
}
