/*
 * Binds an info banner that is already inflated: a ConstraintLayout root with fourteen required
 * children. They are two Barriers, three Guidelines, three AzimovImageViews and six
 * AzimovTextViews. bind resolves them in a fixed order, stops at the first one missing, and passes
 * them all to the private constructor. The class has no inflate method; SectionBinding.bind calls
 * it on one of its own child views.
 */
package binding;

import android.view.View;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import app.schedule.IdResources;

public final class InfoBannerBinding implements androidx.viewbinding.ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Barrier and Guideline fields are ConstraintLayout helpers that position other children; they
     * draw nothing themselves.
     */
    public final Barrier barrier;

    public final Guideline bottomGuideline;

    /**
     * Image and label fields are numbered by name only; their order on screen is set by the
     * layout, not by this class.
     */
    public final AzimovImageView imageOne;

    public final AzimovImageView imageThree;

    public final AzimovImageView imageTwo;

    public final AzimovTextView labelFive;

    public final AzimovTextView labelFour;

    public final AzimovTextView labelOne;

    public final AzimovTextView labelSix;

    public final AzimovTextView labelThree;

    public final AzimovTextView labelTwo;

    public final Guideline middleGuideline;

    public final Barrier textBarrier;

    public final Guideline topGuideline;

    /**
     * Parameters follow bind's lookup order, while the fields above are declared alphabetically.
     * Swapping two arguments of the same type here would still compile and silently bind the wrong
     * views.
     */
    private InfoBannerBinding(ConstraintLayout rootView, Barrier barrier,
            Guideline topGuideline, Guideline middleGuideline,
            Guideline bottomGuideline, AzimovImageView imageOne,
            AzimovImageView imageTwo, AzimovImageView imageThree,
            Barrier textBarrier, AzimovTextView labelOne,
            AzimovTextView labelTwo, AzimovTextView labelThree,
            AzimovTextView labelFour, AzimovTextView labelFive,
            AzimovTextView labelSix) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.topGuideline = topGuideline;
        this.middleGuideline = middleGuideline;
        this.bottomGuideline = bottomGuideline;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.textBarrier = textBarrier;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup runs only when all earlier ones succeeded, giving fourteen nested checks. The
     * single return at the innermost level builds the binding, and every other path falls through
     * to the exception after the nesting.
     */
    public static InfoBannerBinding bind(View rootView) {
        // i is overwritten before each lookup, so at the exception it holds the first ID that was
        // not found. Example: if labelOne and labelFour are both missing, the chain stops at
        // labelOne and the message names it; labelFour is never searched.
        int i;
        i = IdResources.barrier;
        // findChildViewById searches below the root, and the result is cast to the expected type,
        // so a view of another type under that ID throws ClassCastException.
        Barrier barrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
        if (barrier != null) {
            i = IdResources.topGuideline;
            Guideline topGuideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
            if (topGuideline != null) {
                i = IdResources.middleGuideline;
                Guideline middleGuideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                if (middleGuideline != null) {
                    i = IdResources.bottomGuideline;
                    Guideline bottomGuideline = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                    if (bottomGuideline != null) {
                        // The three images are looked up only after all four constraint helpers
                        // are present.
                        i = IdResources.imageOne;
                        AzimovImageView imageOne = (AzimovImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                        if (imageOne != null) {
                            i = IdResources.imageTwo;
                            AzimovImageView imageTwo = (AzimovImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                            if (imageTwo != null) {
                                i = IdResources.imageThree;
                                AzimovImageView imageThree = (AzimovImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                if (imageThree != null) {
                                    // textBarrier is a second Barrier, checked between the images
                                    // and the labels.
                                    i = IdResources.textBarrier;
                                    Barrier textBarrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                    if (textBarrier != null) {
                                        // Labels are checked from one to six, so a missing
                                        // labelSix is reported only after the other thirteen
                                        // children were found.
                                        i = IdResources.labelOne;
                                        AzimovTextView labelOne = (AzimovTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                        if (labelOne != null) {
                                            i = IdResources.labelTwo;
                                            AzimovTextView labelTwo = (AzimovTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                            if (labelTwo != null) {
                                                i = IdResources.labelThree;
                                                AzimovTextView labelThree = (AzimovTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                                if (labelThree != null) {
                                                    i = IdResources.labelFour;
                                                    AzimovTextView labelFour = (AzimovTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                                    if (labelFour != null) {
                                                        i = IdResources.labelFive;
                                                        AzimovTextView labelFive = (AzimovTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                                        if (labelFive != null) {
                                                            i = IdResources.labelSix;
                                                            AzimovTextView labelSix = (AzimovTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                                                            if (labelSix != null) {

                                                                // The root is cast to ConstraintLayout without a
                                                                // check, so a root of another type throws
                                                                // ClassCastException instead of the missing-view
                                                                // error.
                                                                return new InfoBannerBinding((ConstraintLayout) rootView, barrier, topGuideline, middleGuideline, bottomGuideline, imageOne, imageTwo, imageThree, textBarrier, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }
        // Reached only when a lookup returned null; the NullPointerException carries the resource
        // name for i, not the numeric ID.
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }
}
