/*
 * Shows a full-screen interstitial picture in a dialog, with an optional skip button.
 * onViewCreated finds the container, image and skip button and hides the container. Each onResume
 * then runs setupViews, which starts the image load, styles the skip button and wires the image
 * click to the configured link. The drawable is built on an io thread for a target size and
 * delivered on the main thread. A delivered drawable makes the container visible and tracks a show
 * event. A null drawable or a load error calls the host's onDismiss instead. The host is held
 * through a weak reference set in onAttach, and onPause disposes any load still pending.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.game.GameApi;
import app.game.TrackingEvent;

import app.content.ResourceUtils;
import app.content.Theme;

import java.lang.ref.WeakReference;

import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import res.StyleIds;

import app.session2.ScreenView;

import app.analytics.EventTracker;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.config2.InfoConfig;

import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.Logger;

/**
 * Dialog showing a full screen interstitial picture with an optional skip button
 */
public class InterstitialDialogFragment extends DialogFragment {

    /**
     * The root view of the dialog
     */
    private RelativeLayout container;
    /**
     * The content image view
     */
    private ImageView imageView;
    /**
     * Disposables used during processing
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * The listener handling dialog actions
     */
    private WeakReference<InterstitialListener> listener = new WeakReference<>(null);
    /**
     * Tracks interstitial events
     */
    private EventTracker loader;
    /**
     * Styled and shown only when AppConfig enables the skip button.
     */
    private TextView skipButton;
    private Bitmap bitmap;

    /**
     * Runs on every onResume, because onPause has cleared any load still in progress.
     */
    private void setupViews() {
        loadScaledImage();
        // setup skip button
        setupSkipButton();
        // The link is read once here and captured by the click lambda for this resume.
        final String url = InfoConfig.getInterstitialPictureLink();
        imageView.setOnClickListener(view -> onImageClick(url, view));
    }

    /**
     * Runs on the io scheduler. It takes the first available of: the landscape picture (only in
     * landscape), the tall picture, then the local drawable named in InfoConfig. For example, in
     * portrait the landscape lookup is skipped and the tall picture is tried first.
     */
    private Drawable createDrawable(ImageUtil.ImageSize imageSize) {
        Context context = Controller.getAppContext();
        Resources resources = context.getResources();
        Bitmap pickerImage = null;
        // check if orientation is landscape and if ipad picture is available
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pickerImage = InfoConfig.getInterstitialPictureIpad(imageSize.getWidth(), imageSize.getHeight());
        }
        if (pickerImage == null) {
            // then try with tall picture
            pickerImage = InfoConfig.getInterstitialPictureTall(imageSize.getWidth(), imageSize.getHeight());
        }
        // If the local lookup yields null, RxJava's map step fails. The error handler then calls
        // showImage(null), which dismisses the dialog.
        Drawable pickerDrawable = (pickerImage == null) ? ResourceUtils.getDrawableByName(context, InfoConfig.getInterstitialPictureLocal()) : new BitmapDrawable(resources, pickerImage);
        return pickerDrawable;
    }

    private void onImageClick(String url, View view) {
        // The web link is opened and the game action tracked only for a non-empty link. The
        // tracker's load event below is sent for every click.
        if (AppUtils.isNotEmpty(url)) {
            // try to open web link
            AppUtils.openWebLink(getActivity(), url);
            // track the click
            GameApi.getInstance().trackAction(TrackingEvent.INTERSTITIAL_CLICK);
        }
        //track click even if empty
        loader.trackEvent(new LoadEvent(url), InterstitialDialogFragment::passThroughLoad);
    }

    /**
     * Identity mapping passed to trackEvent as its second argument.
     */
    private static LoadEvent passThroughLoad(LoadEvent x) {
        return x;
    }

    private void onSkipClicked(View view) {
        // Dismissal is left to the host. Nothing happens if the host does not implement the
        // listener or has been collected.
        InterstitialDialogFragment.InterstitialListener lst = listener.get();
        if (lst != null) {
            lst.onDismiss();
        }
    }

    private void loadScaledImage() {
        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();
        // Views report 0 until laid out, so an early call sizes the picture to the screen instead.
        if (imageWidth == 0 || imageHeight == 0) {
            // fallback to screen dimensions
            imageWidth = ImageUtil.getScreenWidth(Controller.getAppContext());
            imageHeight = ImageUtil.getScreenHeight(Controller.getAppContext());
        }
        ImageUtil.ImageSize targetSize = new ImageUtil.ImageSize(imageWidth, imageHeight);


        // Adding the load to disposables lets onPause cancel it. subscribeOn moves createDrawable
        // off the main thread, and observeOn brings showImage back to it.
        disposables.add(io.reactivex.Observable.just(targetSize)
                .map(this::createDrawable)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showImage, throwable -> {
                    logError(throwable);
                    // A failure is logged and then handled like a missing picture, which dismisses
                    // the dialog.
                    showImage(null);
                }));
    }

    private static void logError(Throwable throwable) throws Exception {
        Logger.debug("InterstitialDialogFragment", throwable.getMessage());
    }

    private void showImage(final Drawable drawable) {
        // A null drawable is how both failed loads and missing pictures arrive here. Either case
        // dismisses through the host instead of showing an empty dialog.
        if (imageView == null || drawable == null) {
            // dismiss interstitial
            InterstitialListener lst = listener.get();
            if (lst != null) {
                lst.onDismiss();
            }
            return;
        }
        // The container stays hidden until this point, so the picture and the skip button appear
        // together.
        imageView.setImageDrawable(drawable);
        // show views
        container.setVisibility(View.VISIBLE);
        // track that the interstitial was shown
        loader.trackEvent(new ShowEvent(), InterstitialDialogFragment::passThroughShow);
    }

    private static ShowEvent passThroughShow(ShowEvent event) {
        return event;
    }

    private void setupSkipButton() {
        if (AppConfig.isInterstitialSkipButtonEnabled()) {
            Context appContext = requireContext().getApplicationContext();
            skipButton.setBackgroundColor(Theme.getColor(appContext, ResourceIdsOne.interstitial_skip_background));
            skipButton.setText(AccessibilityStrings.interstitialSkipButtonTitle());
            skipButton.setTextSize(Theme.getDimenOrResource("interstitial_skip_textSize", DimenIds.interstitial_skip_text_size));
            skipButton.setTypeface(null, Theme.getIntOrResource("interstitial_skip_textStyle", IntegerResources.interstitial_skip_text_style));
            skipButton.setTextColor(Theme.getColor(appContext, ResourceIdsOne.interstitial_skip_text));
            ViewGroup.LayoutParams layoutParams = skipButton.getLayoutParams();
            // The alignment rule read from the theme is applied only when the button sits in a
            // RelativeLayout, the only layout-params type that takes addRule.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(Theme.getIntOrResource("interstitial_skip_textAlign", IntegerResources.interstitial_skip_text_align));
            }

            skipButton.setOnClickListener((view) -> onSkipClicked(view));
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(final Context activity) {
        // A host that does not implement the interface keeps the empty reference, so skip and
        // dismiss calls do nothing.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (activity instanceof InterstitialDialogFragment.InterstitialListener) {
            this.listener = new WeakReference<>((InterstitialDialogFragment.InterstitialListener) activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, StyleIds.interstitial_dialog);
        // The tracker must exist before any click or show event, and both happen only after
        // onResume.
        loader = ProductCore.getInstance().getComponent(ScreenView.class).getEventTracker();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageView != null) {
            // The image is cleared before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            imageView.setImageBitmap(null);
        }
        // recycle bitmaps to free memory
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds2.iv_dialog_ltr, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // CompositeDisposable.clear disposes the pending load but keeps the container usable for
        // the next onResume.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(ResourceIds.container);
        imageView = container.findViewById(ResourceIds.background);
        skipButton = container.findViewById(ResourceIds.skip_button);
        // hide views until the picture is loaded
        container.setVisibility(View.GONE);
        // On API 30 and above, the window is told not to fit system windows. Older versions use
        // the layout-stable and fullscreen flags instead. Either way, the content is laid out
        // behind the system bars.
        if (Build.VERSION.SDK_INT >= 30) {
            Dialog dialog = getDialog();
            if(dialog != null){
                Window window = dialog.getWindow();
                if(window != null){
                    window.setDecorFitsSystemWindows(false);
                }
            }
        } else {
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Callback interface implemented by activities that present an interstitial
     */
    public interface InterstitialListener {
        /**
         * Dismiss the interstitial
         */
        void onDismiss();
    }
}
