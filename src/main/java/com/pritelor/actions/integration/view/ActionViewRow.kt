/*
 * Lays out a row of action views: theme attributes are read once at construction into two fixed
 * style sets, and measuring and layout are then handed to a swappable ActionRowHost that builds
 * views through an optional ActionViewFactory. setActions passes an action map to the host and,
 * after the next layout pass, pushes the host's actions into any open popup. A hidden overflow
 * icon opens an ActionPopup listing the host's actions when tapped. setActions does nothing until
 * the recycler is set, and each time the host is replaced the new one is bound to this row.
 */
package com.pritelor.actions.integration.view

import actions.view.ActionPopup
import actions.view.ActionRowController2
import actions.view.ActionRowHost
import actions.view.ActionView
import actions.view.ActionViewFactory
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.action.Action
import app.action.ActionType
import kotlin.math.max
import res.R

/**
 * JvmOverloads generates the (context) and (context, attrs) constructors used by code and XML
 * inflation; positioning of children is left entirely to layoutManager.
 */
class ActionViewRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Row-level dimensions and overflow and popup settings, all in pixels as returned by
     * TypedArray.getDimension; built once in init and never reassigned.
     */
    data class Styleable(
        val iconStyle: IconStyle,
        val smallStyle: SmallStyle,
        val overflowStyle: OverflowStyle,
        val popupStyle: PopupStyle)
    data class IconStyle(val width: Float)
    data class SmallStyle(val width: Float)
    /**
     * icon and foreground are nullable because their fallback lookups may yield nothing; padding
     * and width are truncated to Int when applied to overflowView.
     */
    data class OverflowStyle(
        val icon: Drawable?,
        val tint: Int,
        val foreground: Drawable?,
        val padding: Float,
        val width: Float)
    data class PopupStyle(
        val width: Float,
        val padding: Float,
    )

    val styleable: Styleable
    val actionViewStyleable: ActionView.Style
    /**
     * A default value given at the declaration does not run this setter, which is why init binds
     * the first host explicitly. Later assignments bind the new host and forward the current click
     * callback when one is set.
     */
    var layoutManager: ActionRowHost = ActionRowController2()
        set(value) {
            field = value
            value.bind(this)
            actionOnClick?.let {
                value.setActionListener(it)
            }
        }
    /**
     * Setting the factory hands it a reference to this row and the per-action style built in init.
     */
    var recycler: ActionViewFactory? = null
        set(y) { field = y
            recycler?.setActionRowView(this)
            recycler?.setStyleable(actionViewStyleable)}
    val overflowView: View
    /**
     * Open popup, if any; its dismiss listener sets this back to null so a later overflow tap
     * creates a new one.
     */
    private var popup: ActionPopup? = null
    private var actionKeys = listOf<ActionType>()

    init {
        // Every attribute below falls back to a dimen, color or drawable resource when the XML
        // does not set it; the TypedArray is recycled in finally even if a lookup throws.
        val attr = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ActionViewRow,
            0, 0);

        styleable = try {
            val iconStyle = IconStyle(width = attr.getDimension(R.styleable.ActionViewRow_iconWidth, attr.resources.getDimension(R.dimen.action_view_row_icon_width)))
            val smallStyle = SmallStyle(width = attr.getDimension(R.styleable.ActionViewRow_smallWidth, attr.resources.getDimension(R.dimen.action_view_row_small_width)))
            val overflowStyle = run {
                // A missing attribute throws here and falls back to the default drawable
                val defaultOverflow = try {
                    attr.getDrawable(R.styleable.ActionViewRow_overflowIcon)!!
                } catch (e: RuntimeException) {
                    context.getDrawable(R.drawable.ic_baseline_more_vert_24)
                }
                val foreground = try {
                    attr.getDrawable(R.styleable.ActionViewRow_overflowForeground)!!
                } catch (e: RuntimeException) {
                    // Without an explicit foreground, the theme's borderless selectable background
                    // is used, and if that cannot be loaded the overflow view gets no foreground.
                    val rippleID = TypedValue()
                    context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackgroundBorderless,
                        rippleID, true
                    )
                    try {
                        context.getDrawable(rippleID.resourceId)
                    } catch (e: RuntimeException) {
                        null
                    }
                }
                val tint = attr.getColor(R.styleable.ActionViewRow_overflowTint, context.getColor(R.color.textColorPrimary))
                val padding = attr.getDimension(R.styleable.ActionViewRow_overflowPadding, attr.resources.getDimension(R.dimen.action_view_row_overflow_padding))
                val width = attr.getDimension(R.styleable.ActionViewRow_overflowWidth, attr.resources.getDimension(R.dimen.action_view_row_overflow_width))
                OverflowStyle(defaultOverflow, tint, foreground, padding, width)
            }

            val popupStyle = run {
                val width = attr.getDimension(R.styleable.ActionViewRow_popupWidth, attr.resources.getDimension(R.dimen.action_view_row_popup_width))
                val popupPadding = attr.getDimension(R.styleable.ActionViewRow_popupPadding, attr.resources.getDimension(R.dimen.action_view_row_popup_padding))
                PopupStyle(width = width, padding = popupPadding)
            }

            Styleable(iconStyle, smallStyle, overflowStyle, popupStyle)
        } finally {
            attr.recycle();
        }

        val attr2 = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ActionView,
            0, 0);

        // A second pass over the same attrs with the ActionView styleable produces the style each
        // action view receives through the factory.
        actionViewStyleable = try {
            val sizes = run {
                val mainIconWidth = attr2.getDimension(R.styleable.ActionView_mainIconWidth, attr2.resources.getDimension(R.dimen.action_view_row_icon_width))
                val mainIconHeight = attr2.getDimension(R.styleable.ActionView_mainIconHeight, attr2.resources.getDimension(R.dimen.action_view_row_icon_height))
                val smallIcons = attr2.getDimension(R.styleable.ActionView_smallIconSize, attr2.resources.getDimension(R.dimen.action_view_small_icon))
                val overflowIcons = attr2.getDimension(R.styleable.ActionView_overflowIconSize, attr2.resources.getDimension(R.dimen.action_view_overflow_icon))
                // Small and overflow icons are square, so one dimension serves as both width and
                // height; the paddings below repeat one value on both axes the same way.
                ActionView.SizeSet(
                    main = SizeF(mainIconWidth, mainIconHeight),
                    small = SizeF(smallIcons, smallIcons),
                    overflow = SizeF(overflowIcons, overflowIcons)
                )
            }

            val paddings = run {
                val main = attr2.getDimension(R.styleable.ActionView_mainIconPadding, attr2.resources.getDimension(R.dimen.action_view_main_padding))
                val small = attr2.getDimension(R.styleable.ActionView_smallIconPadding, attr2.resources.getDimension(R.dimen.action_view_small_padding))
                val overflow = attr2.getDimension(R.styleable.ActionView_overflowIconPadding, attr2.resources.getDimension(R.dimen.action_view_overflow_padding))
                ActionView.PaddingSet(
                    main = SizeF(main, main),
                    small = SizeF(small, small),
                    overflow = SizeF(overflow, overflow)
                )
            }

            val line1Data: ActionView.TextStyle
            val line2Data: ActionView.TextStyle
            val line3Data: ActionView.TextStyle
            val line1Size = attr2.getDimension(R.styleable.ActionView_line1Size, attr2.resources.getDimension(R.dimen.action_view_line1_size))
            val line2Size = attr2.getDimension(R.styleable.ActionView_line2Size, attr2.resources.getDimension(R.dimen.action_view_line2_size))
            val line3Size = attr2.getDimension(R.styleable.ActionView_line3Size, attr2.resources.getDimension(R.dimen.action_view_line3_size))
            val line1Bold = attr2.getBoolean(R.styleable.ActionView_line1Bold, false)
            val line2Bold = attr2.getBoolean(R.styleable.ActionView_line2Bold, false)
            val line3Bold = attr2.getBoolean(R.styleable.ActionView_line3Bold, false)
            // The default is loaded by typedValue.resourceId, so the theme attribute has to
            // resolve to a color resource rather than an inline value.
            val defColor1 = run {
                val typedValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
                context.getColor(typedValue.resourceId)
            }
            val line1Color = attr2.getColor(R.styleable.ActionView_line1Color, defColor1)
            val defColor3 = run {
                val typedValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.textColor, typedValue, true)
                context.getColor(typedValue.resourceId)
            }
            // Line 3 reads the line 1 color attribute, only with its own default
            val line3Color = attr2.getColor(R.styleable.ActionView_line1Color, defColor3)
            val line2Color = run {
                val typedValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true)
                attr2.getColor(R.styleable.ActionView_line2Color, context.getColor(typedValue.resourceId))
            }

            val line1Style = attr2.getInteger(R.styleable.ActionView_line1Style, Typeface.BOLD)
            val line2Style = attr2.getInteger(R.styleable.ActionView_line2Style, Typeface.NORMAL)
            val line3Style = attr2.getInteger(R.styleable.ActionView_line3Style, Typeface.NORMAL)

            line1Data = ActionView.TextStyle(size = line1Size, color = line1Color, style = line1Style, bold = line1Bold)
            line2Data = ActionView.TextStyle(size = line2Size, color = line2Color, style = line2Style, bold = line2Bold)
            line3Data = ActionView.TextStyle(size = line3Size, color = line3Color, style = line3Style, bold = line3Bold)

            val backgroundData = run {
                val backgroundColor = attr2.getColor(R.styleable.ActionView_actionBackground, context.getColor(R.color.action_item_bg))
                ActionView.BackgroundStyle(color = backgroundColor)
            }

            ActionView.Style(
                sizes,
                paddings,
                line1Data,
                line2Data,
                line3Data,
                backgroundData
            )
        } finally {
            attr2.recycle()
        }

        val overflowStyle = styleable.overflowStyle
        // Created hidden, with the styled width and the parent's full height; showActions hides it
        // again when there are no actions.
        overflowView = ImageView(context).apply {
            overflowStyle.icon?.setTint(overflowStyle.tint)
            setImageDrawable(overflowStyle.icon)
            val padding = overflowStyle.padding.toInt()
            setPadding(padding, padding, padding, padding)
            foreground = overflowStyle.foreground
            visibility = View.GONE
            contentDescription = context.getString(R.string.popup_overflow_icon_description)
            layoutParams = ViewGroup.LayoutParams(overflowStyle.width.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            // Taps go to onOverflowClick, which opens the popup from the host's current actions.
            setOnClickListener { this@ActionViewRow.onOverflowClick(it) }
        }
        // Runs last, once styleable, actionViewStyleable and overflowView are all assigned.
        layoutManager.bind(this)
    }

    /**
     * Assigning null installs NoOpAction on the host instead, so after any assignment the host
     * holds a callable listener.
     */
    var actionOnClick: ((a: Action) -> Unit)? = null
        set(x) {
            field = x
            if (x != null) {
                layoutManager.setActionListener(x)
            } else {
                layoutManager.setActionListener(NoOpAction)
            }
        }

    /**
     * Makes the row visible, lets the host build views for the map through the factory, and
     * registers a layout listener so the popup is refreshed only after the new layout has run.
     */
    fun setActions(actions: Map<ActionType, Action>) {
        val recycler = recycler
        if (recycler != null) {
            visibility = VISIBLE
            layoutManager.bindActions(recycler, actions)
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The host's action list is read after layout; an empty list closes and clears
                    // the popup, otherwise actions are keyed by type, so two actions of one type
                    // leave a single entry, the later one.
                    val actions = layoutManager.actions
                    if (actions.isEmpty()) {
                        popup?.dismiss()
                        popup?.setActions(mapOf())
                    } else {
                        popup?.setActions(actions.associateBy { action -> action.type })
                    }
                    // The listener removes itself, so each setActions call refreshes the popup at
                    // most once.
                    removeOnLayoutChangeListener(this)
                }
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A GONE row reports 0 by 0 without asking the host to measure.
        if (visibility == View.GONE) {
            setMeasuredDimension(0, 0)
            return
        }

        // The host measures the children and returns the content size; this row only adds its own
        // padding.
        val size = layoutManager.measure(this, widthMeasureSpec, heightMeasureSpec)
        var childState = 0
        val count = childCount
        // Child states are merged so resolveSizeAndState can pass a too-small flag up to the
        // parent.
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                childState = combineMeasuredStates(childState, child.measuredState)
            }
        }
        val width = paddingLeft + size.width + paddingRight
        // For example, paddingTop 8, content height 48 and paddingBottom 8 give 64, raised to
        // suggestedMinimumHeight if that is larger.
        val height = max(paddingTop + size.height + paddingBottom, suggestedMinimumHeight)

        setMeasuredDimension(
            resolveSizeAndState(
                max(width, suggestedMinimumWidth),
                widthMeasureSpec,
                childState
            ),
            resolveSizeAndState(height, heightMeasureSpec, childState shl MEASURED_HEIGHT_STATE_SHIFT)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        return layoutManager.layout(changed, l, t, r, b)
    }

    /**
     * An empty list hides the overflow icon and requests a layout instead of opening a popup. A
     * popup object that exists but is not showing is dismissed and dropped, so a new one is
     * created and anchored to overflowView; a popup already showing is reused and only receives
     * the new actions.
     */
    private fun showActions(list: List<Action>) {
        if (list.isEmpty()) {
            overflowView.visibility = View.GONE
            requestLayout()
            return
        }
        var popup = popup
        if (popup?.isShowing == false) {
            popup.dismiss()
            popup = null
            this.popup = null
        }
        if (popup == null) {
            popup = ActionPopup(context, this)
            // Clearing the field on dismiss lets the next tap start from a new popup instead of
            // reusing a closed one.
            popup.setOnDismissListener { this.popup = null }
            popup.showAt(overflowView)
            this.popup = popup
        }

        popup.setActions(list.associateBy { it.type })
    }

    /**
     * The clicked view is ignored; the popup always lists the host's current actions.
     */
    private fun onOverflowClick(view: View) {
        val actions = layoutManager.actions
        showActions(actions)
    }
}
