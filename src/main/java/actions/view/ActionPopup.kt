/*
 * Shows a parent row's actions in a PopupWindow anchored to a view, using a second, vertical
 * ActionViewRow that borrows the parent's recycler and click handler. showAt stores the anchor and
 * calls updatePosition, which builds the row lazily through measureHeight, sizes the window, then
 * updates a visible popup or shows a new one as a drop-down.
 */
package actions.view

import actions.R
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.action.Action
import app.action.ActionType
import app.action.IconSize
import com.pritelor.actions.integration.view.ActionViewRow

/**
 * A popup window that displays action items in a ActionViewRow controller
 *
 * This class encapsulates the popup functionality for showing action menus,
 * handling positioning, and managing the lifecycle of the popup content.
 */
class ActionPopup(
    private val context: Context,
    parent: ActionViewRow
) {
    private val popupWindow = PopupWindow(context, null, R.attr.actionPopupWindowStyle, 0)
    /**
     * Taken from the parent once, given to the popup's row when that row is built, and cleared
     * from the row on dismiss.
     */
    private val recycler = parent.recycler
    private val actionOnClick = parent.actionOnClick
    /**
     * Null until measureHeight builds the row, and null again after dismiss, so setActions does
     * nothing before showAt.
     */
    private var row: ActionViewRow? = null
    private var anchor: View? = null
    /**
     * measureHeight sets this to minus the background's top padding for the available-height
     * query, then updatePosition replaces it with a quarter of the anchor height.
     */
    private var yOffset = 0
    private var xOffset = 0
    private val width: Int = parent.styleable.popupStyle.width.toInt()
    private val padding: Int = parent.styleable.popupStyle.padding.toInt()
    /**
     * Negative layout constants pass through unchanged; otherwise both paddings are removed, e.g.
     * width 200 and padding 16 give 168, while width 20 gives -12 and falls back to MATCH_PARENT.
     */
    private val rowWidth = if (width < 0) width
    else (width - 2 * padding).takeIf { it > 0 } ?: ViewGroup.LayoutParams.MATCH_PARENT
    private val backgroundPadding: Rect = Rect()

    init {
        // Keeps ignoreBottomDecorations false in getAvailableHeight, so the height limit respects
        // bottom screen decorations.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
    }

    private fun measureHeight(anchorView: View): Int {
        val targetRow = row ?: createRow(context).apply {
            recycler = this@ActionPopup.recycler
            actionOnClick = this@ActionPopup.actionOnClick
            isFocusable = true
            isFocusableInTouchMode = true
            popupWindow.contentView = this
        }.also {
            row = it
        }

        // Account for the background padding when sizing and positioning the popup.
        backgroundPadding.setEmpty()
        val backgroundPaddingHeight = popupWindow.background?.let { background ->
            background.getPadding(backgroundPadding)

            yOffset = -backgroundPadding.top

            backgroundPadding.run { top + bottom }
        } ?: 0

        val maxHeight = getAvailableHeight(anchorView)
        val measuredHeight = measureRowHeight(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            maxHeight
        )
        // Row padding is added only when the row has content, e.g. height 120 with 8+8 background
        // padding and 16+16 row padding gives 168, while height 0 gives 16.
        return measuredHeight + if (measuredHeight > 0) {
            backgroundPaddingHeight + targetRow.paddingTop + targetRow.paddingBottom
        } else {
            backgroundPaddingHeight
        }
    }

    private fun createRow(context: Context) = ActionViewRow(
        context,
    ).apply {
        layoutManager = ActionRowController2(IconSize.Small, ActionRowHost.Orientation.Vertical)
        layoutParams = ViewGroup.MarginLayoutParams(rowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(padding, padding, padding, padding)
    }

    private fun getAvailableHeight(anchor: View): Int {
        val ignoreBottomDecorations =
            popupWindow.inputMethodMode == PopupWindow.INPUT_METHOD_NOT_NEEDED
        val maxHeight = popupWindow.getMaxAvailableHeight(anchor, yOffset, ignoreBottomDecorations)

        return maxHeight
    }

    private fun measureRowHeight(widthMeasureSpec: Int, maxHeight: Int): Int {
        // A value of -1 means the row has not been built yet.
        val targetRow = row ?: return -1
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        return targetRow.layoutManager.measure(targetRow, widthMeasureSpec, heightMeasureSpec).height
    }

    private fun updatePosition() {
        val anchor = anchor ?: return
        val height = measureHeight(anchor)

        val isRtl = anchor.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Offsets are a quarter of the anchor, mirrored for RTL: an 80x48 anchor gives yOffset 12,
        // with xOffset -20 left-to-right and +20 right-to-left.
        yOffset = anchor.height / 4
        xOffset = if (isRtl) {
            anchor.width / 4
        } else {
            -anchor.width / 4
        }
        popupWindow.windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
        popupWindow.isFocusable = true

        if (popupWindow.isShowing) {
            if (!anchor.isAttachedToWindow) {
                // Don't bother.
                return
            }
            val clampedWidth = if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                with(popupWindow.contentView) {
                    measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    measuredWidth
                }
            } else {
                // Values below -1 become -1, which PopupWindow.update treats as leaving that
                // dimension unchanged.
                width.coerceAtLeast(-1)
            }
            val clampedHeight = height.coerceAtLeast(-1)

            popupWindow.isOutsideTouchable = true
            popupWindow.update(anchor, xOffset, yOffset, clampedWidth, clampedHeight)
            popupWindow.contentView.restoreDefaultFocus()
        } else {
            // setIsClippedToScreen is only available from API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popupWindow.setIsClippedToScreen(true)
            }
            popupWindow.width = width
            popupWindow.height = height

            popupWindow.isOutsideTouchable = true
            // With overlapAnchor set, the popup covers the anchor instead of sitting below it,
            // shifted by the quarter offsets.
            popupWindow.overlapAnchor = true
            popupWindow.showAsDropDown(anchor, xOffset, yOffset, Gravity.END or Gravity.CENTER_VERTICAL)
            popupWindow.contentView.restoreDefaultFocus()
        }
    }

    /**
     * Unlinks the row from the shared recycler and click handler, so the next showAt builds a
     * fresh row.
     */
    fun dismiss() {
        popupWindow.dismiss()
        popupWindow.contentView = null
        row?.recycler = null
        row?.actionOnClick = null
        row = null
    }

    /**
     * Rebinds the existing row and measures it again, so the window resizes to fit the new
     * actions.
     */
    fun setActions(visibleActions: Map<ActionType, Action>) {
        row?.run {
            setActions(visibleActions)
            updatePosition()
        }
    }

    fun showAt(anchor: View) {
        this.anchor = anchor
        updatePosition()
    }

    private fun notifyDismissed(dismissListener: () -> Unit) {
        dismissListener()
    }

    val isShowing: Boolean
        get() = popupWindow.isShowing

    /**
     * Each call replaces the window's previous dismiss listener.
     */
    fun setOnDismissListener(dismissListener: () -> Unit) {
        popupWindow.setOnDismissListener {
            notifyDismissed(dismissListener)
        }
    }
}
