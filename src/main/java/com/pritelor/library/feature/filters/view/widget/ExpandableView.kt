/*
 * A collapsible filter section: a header with a title, a counter and an arrow, above a content
 * area that callers fill through addContentView. Tapping the header flips expanded, and its setter
 * calls animateExpansion only when the value really changes. That method rotates the arrow,
 * animates the content height and fades the arrow tint all at once. It keeps each animator in a
 * field so the next toggle can cancel it. The counter text, the select-all title and the
 * accessibility labels all come from semantics, so while semantics is null those texts stay null
 * and the header's click label is empty.
 */
package com.pritelor.library.feature.filters.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import app.schedule.IdResources
import app.schedule.LayoutResources
import app.schedule.R
import app.schedule.StringResources
import app.utils.setContentDescriptionWithName
import semantics.FilterSemantics

open class ExpandableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var semantics: FilterSemantics? = null
) : ConstraintLayout(context, attrs, defStyleAttr) {

    protected val headerPanelAccessibilityDelegate =
        HeaderPanelAccessibilityDelegate(context.getString(StringResources.header_panel_description))

    val titleText: TextView
    protected val counterText: TextView
    protected val toggleImage: ImageView
    protected val contentLayout: FrameLayout
    protected val contentContainer: RelativeLayout
    protected val selectAllCheckBox: CheckBox
    protected val headerPanel: ConstraintLayout
    protected var indicatorAnimator: Animator? = null
    protected var panelAnimator: Animator? = null
    protected var colorAnimator: Animator? = null

    open var expanded = false
        set(value) {
            // animateExpansion runs before field is updated, so during that call the property
            // still holds the old state and only the parameter carries the new one.
            if (field != value) {
                animateExpansion(value)
                field = value
            }
        }

    open var count: Int = 0
        set(value) {
            // Example: count = 3 shows the semantics text for 3 and, if countTextColor is set,
            // recolors the counter. count = 0 clears the text but keeps the current color, and the
            // content description below is still set from semantics.
            if (value > 0) {
                counterText.text = semantics?.getSelectedCountText(value)
                countTextColor?.let {
                    counterText.setTextColor(it)
                }
            } else {
                counterText.text = ""
            }

            counterText.contentDescription = semantics?.getSelectedCountText(value)

            field = value
        }

    var expanderOpenColor: Int = 0
    var expanderClosedColor: Int = 0
    var countTextColor: Int? = null
    var selectAllColorStateList: ColorStateList? = null
    var onExpansionListener: ((Boolean) -> Unit)? = null

    init {
        View.inflate(context, LayoutResources.view_expandable, this)

        titleText = findViewById(IdResources.title_text)
        counterText = findViewById(IdResources.counter_text)
        toggleImage = findViewById(IdResources.toggle_image)
        toggleImage.setColorFilter(expanderClosedColor)
        contentLayout = findViewById(IdResources.content_layout)
        contentContainer = findViewById(IdResources.content_container)
        selectAllCheckBox = findViewById(IdResources.check_box_select_all)

        headerPanel = findViewById(IdResources.header_panel)
        headerPanel.setOnClickListener { expanded = !expanded }
        ViewCompat.setAccessibilityDelegate(headerPanel, headerPanelAccessibilityDelegate)
        // Gives the header's click action the expand description, because the panel starts
        // collapsed; this replaces the string the delegate was built with.
        setAccessibilityText(false)

        val a =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ExpandableView,
                0, 0
            )
        // Attributes missing from the XML fall back to the title's current size and style.
        // getDimension returns pixels, hence COMPLEX_UNIT_PX, and recycle runs even if reading
        // throws.
        try {
            titleText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                a.getDimension(
                    R.styleable.ExpandableView_titleTextSize,
                    titleText.textSize
                )
            )
            titleText.setTypeface(null, a.getInt(R.styleable.ExpandableView_titleTextStyle, titleText.typeface.style))
        } finally {
            a.recycle()
        }
    }

    /**
     * Shows the select-all checkbox and applies its tint and title. Its description is built from
     * whatever checked state the box has at the moment of this call.
     */
    open fun setSelectAllOnClickListener(onClickListener: OnClickListener) {
        selectAllCheckBox.apply {
            setOnClickListener(onClickListener)
            visibility = VISIBLE
            buttonTintList = selectAllColorStateList
            text = semantics?.getSelectAllTitle()
        }

        val isSelectAllChecked = selectAllCheckBox.isChecked
        val context = selectAllCheckBox.context
        val type = context.getString(StringResources.select_all_checkbox_content_description)
        selectAllCheckBox.setContentDescriptionWithName(isSelectAllChecked, type)
    }

    protected open fun animateExpansion(expanded: Boolean) {
        setAccessibilityText(expanded)
        // Only expanding takes this shortcut; collapsing a view that is not laid out still goes
        // down the animation path. On this path no animator is cancelled and onExpansionListener
        // is not called.
        if ((parent == null || width == 0) && expanded) {
            // Not laid out yet: jump straight to the expanded state
            contentContainer.visibility = View.VISIBLE
            toggleImage.rotation = 180.0f
            toggleImage.setColorFilter(expanderOpenColor)
            return
        }
        // Cancelling also fires the old panel animator's end listener, which may set the content
        // to GONE. That is why VISIBLE is set further down, after these calls.
        indicatorAnimator?.cancel()
        panelAnimator?.cancel()
        colorAnimator?.cancel()

        val indicatorTargetValue = if (expanded) 180.0f else 0f
        // Given a single value, the rotation starts from the arrow's current angle, so a toggle
        // that reverses mid-turn carries on from there.
        indicatorAnimator =
            ObjectAnimator.ofFloat(toggleImage, View.ROTATION, indicatorTargetValue).also {
                it.start()
            }

        // A height spec of 0 means UNSPECIFIED, so this measures the content's natural height at
        // the view's current width.
        contentContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)

        // Example: content that measures 240 px animates from 0 to 240 when expanding and from 240
        // to 0 when collapsing. The height restarts from these ends even if a cancelled animation
        // stopped halfway.
        val startHeight = if (expanded) 0 else contentContainer.measuredHeight
        val endHeight = if (expanded) contentContainer.measuredHeight else 0
        if (expanded) {
            contentContainer.visibility = View.VISIBLE
        }
        panelAnimator = ValueAnimator.ofInt(startHeight, endHeight).apply {
            addUpdateListener { updateContentHeight(this@ExpandableView, it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!expanded) {
                        contentContainer.visibility = GONE_VISIBILITY
                    } else {
                        // Restoring WRAP_CONTENT lets the content resize later instead of staying
                        // fixed at the last animated height.
                        contentContainer.layoutParams =
                            contentContainer.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                    }
                }
            })
            start()
        }

        val startColor = if (expanded) expanderClosedColor else expanderOpenColor
        val endColor = if (expanded) expanderOpenColor else expanderClosedColor
        colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor).apply {
            addUpdateListener { updateIndicatorColor(this@ExpandableView, it) }
            start()
        }

        // The listener is told as the animations start, not when they finish.
        onExpansionListener?.invoke(expanded)
    }

    /**
     * An expanded panel offers collapse and a collapsed one offers expand; the text becomes the
     * header's click-action label through the delegate.
     */
    protected fun setAccessibilityText(expand: Boolean) {
        val headerDescription = if (expand) {
            semantics?.getCollapseDescription()
        } else {
            semantics?.getExpandDescription()
        }

        toggleImage.contentDescription = context.getString(StringResources.toggle_image_content_description)
        headerPanelAccessibilityDelegate.setHeaderDescription(headerDescription)
    }

    open fun setSelectAllCheckedState(selectAllChecked: Boolean) {
        val type = context.getString(StringResources.select_all_checkbox_content_description)
        selectAllCheckBox.isChecked = selectAllChecked
        selectAllCheckBox.setContentDescriptionWithName(selectAllChecked, type)
    }

    open fun addContentView(contentView: View) {
        contentLayout.addView(contentView)
    }

    /**
     * Sets description as the label of the header's click action, so accessibility services
     * announce what a tap will do; a null description becomes an empty label.
     */
    protected class HeaderPanelAccessibilityDelegate(private var description: String?) :
        AccessibilityDelegateCompat() {

        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            val clickAction = AccessibilityActionCompat(
                AccessibilityNodeInfoCompat.ACTION_CLICK,
                description
                    ?: ""
            )
            info.addAction(clickAction)
        }

        /**
         * The new text is used the next time node info is built for the header.
         */
        fun setHeaderDescription(description: String?) {
            this.description = description
        }
    }

    protected companion object {

        private const val GONE_VISIBILITY = View.GONE

        /**
         * Assigning layoutParams back, rather than only changing height, makes the container
         * request a new layout on every frame.
         */
        private fun updateContentHeight(expandableView: ExpandableView, animation: ValueAnimator) {
            val contentHeight = animation.animatedValue as Int
            expandableView.contentContainer.layoutParams =
                expandableView.contentContainer.layoutParams?.apply {
                    height = contentHeight
                }
        }

        /**
         * The value is the ARGB color that ArgbEvaluator produced for this frame.
         */
        private fun updateIndicatorColor(expandableView: ExpandableView, animation: ValueAnimator) {
            val indicatorTintColor = animation.animatedValue as Int
            expandableView.toggleImage.setColorFilter(indicatorTintColor)
        }
    }
}
