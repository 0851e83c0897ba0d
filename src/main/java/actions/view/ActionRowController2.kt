/*
 * Keeps a row of action views inside an ActionViewRow: one view per action is built through an
 * ActionViewFactory, and the views are placed by a vertical or horizontal strategy chosen at
 * construction. bind must come first, because it clears the cached state and creates the strategy.
 * After that, bindActions either rebuilds every child when the set of action types changes, or
 * rebinds only the changed actions in place. The row's measure and layout calls are passed on to
 * the strategy, which decides how many action views fit, hides the rest behind an overflow view
 * and sums the visible size. Three maps link action type, child index and current action, and all
 * three are rebuilt in the same pass.
 */
package actions.view

import actions.view.ActionRowHost.Orientation
import android.util.Size
import android.view.View
import android.view.View.GONE
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.core.view.isVisible
import app.action.Action
import app.action.ActionType
import app.action.IconSize
import com.pritelor.actions.integration.view.ActionViewRow
import resources.Dimens

/**
 * reverse affects only the horizontal strategy. maxItems caps how many action views a measure pass
 * may show before the overflow view takes over.
 */
internal class ActionRowController2(
    private val style: IconSize = IconSize.Icon,
    private val orientation: Orientation = Orientation.Horizontal,
    private val reverse: Boolean = false,
    private val maxItems: Int = 42
) : ActionRowHost {
    /**
     * Called from measure only when the empty state changes. Because _lastEmpty starts as null,
     * the first measure always reports.
     */
    var emptyStateListener: ((Boolean) -> Unit)? = null

    /**
     * Last action bound for each type. bindActions compares incoming actions against it so that
     * only changed values are rebound.
     */
    private val _currentActions = mutableMapOf<ActionType, Action>()
    /**
     * Type to child position. The position equals the action's order in the map passed to
     * bindActions, which is also the order addChildren adds the views in.
     */
    private val _currentIndices = mutableMapOf<ActionType, Int>()
    /**
     * Child position to type, the reverse of _currentIndices. The actions getter uses it to turn
     * hidden child positions back into actions.
     */
    private val _currentTypes = mutableMapOf<Int, ActionType>()
    /**
     * Key set from the last full rebuild. An empty set makes the next bindActions take the rebuild
     * branch.
     */
    private var _keys: Set<ActionType> = setOf()
    private var _layout: RowLayout? = null
    private var _row: ActionViewRow? = null
    val row get() = _row
    private var _lastEmpty: Boolean? = null

    /**
     * Read at click time by the listener set in recyclerView, so replacing it also affects views
     * that are already bound.
     */
    var onActionClick: ((Action) -> Unit) = { }

    override fun setActionListener(listener: (Action) -> Unit) {
        onActionClick = listener
    }

    /**
     * The click lambda calls onActionClick through the controller rather than capturing its
     * current value, so a later setActionListener still reaches these views.
     */
    private fun recyclerView(factory: ActionViewFactory, action: Action) =
        factory.obtainView(style, action).also { view ->
            view.setActionOnClickListener { clicked ->
                onActionClick(clicked)
            }
        }

    private fun createLayout(view: ActionViewRow) =
        when (orientation) {
            Orientation.Vertical -> VerticalLayout(view, style, maxItems)
            Orientation.Horizontal -> HorizontalLayout(view, style, reverse, maxItems)
        }

    /**
     * Clearing _keys as well as the maps makes the next bindActions rebuild the row instead of
     * diffing against stale entries.
     */
    private fun reset(row: ActionViewRow) {
        _keys = setOf()
        _currentActions.clear()
        _currentIndices.clear()
        _currentTypes.clear()
        row.removeAllViews()
    }

    /**
     * Resets before creating the layout, so the new strategy starts with an empty row. Until this
     * runs, _layout is null and every layout call in bindActions, measure and layout does nothing.
     */
    override fun bind(row: ActionViewRow) {
        _row = row
        _row?.let {
            reset(it)
            _layout = createLayout(it)
        }
    }

    override fun bindActions(factory: ActionViewFactory, actions: Map<ActionType, Action>) {
        val keys = actions.keys
        // Set equality ignores order. If the same types arrive reordered, they keep their old
        // child indices and only changed values are rebound.
        if (_keys.isNotEmpty() && keys == _keys) {
            // diff cached state to actions here
            // only bind actions which have new or updated values
            actions.filter { _currentActions[it.key] != it.value }.forEach {
                // The cache is updated before binding, so the next diff compares against the value
                // now shown.
                _currentActions[it.key] = it.value
                bindAction(factory, it.value)
            }
        } else {
            // Full rebuild: all three maps are refilled from scratch and the strategy replaces
            // every child view.
            _keys = keys
            val recyclers = mutableListOf<ActionView>()
            _currentActions.clear()
            _currentIndices.clear()
            _currentTypes.clear()
            // mapIndexed gives each action its position i. The maps are keyed by action.type, not
            // by the key it had in the incoming map.
            _currentActions += actions.values.mapIndexed { i, action ->
                _currentIndices[action.type] = i
                _currentTypes[i] = action.type
                recyclers += recyclerView(factory, action)
                action.type to action
            }
            // Adds the new views in the same order as the indices above and appends the overflow
            // view last.
            _layout?.addChildren(factory, recyclers)
        }
    }

    /**
     * Makes the row visible, then rebinds the child at the cached index. An action whose type was
     * not part of the last rebuild is ignored.
     */
    fun bindAction(factory: ActionViewFactory, action: Action) {
        _row?.isVisible = true
        _currentIndices[action.type]?.let { i ->
            _layout?.bindChild(factory, i, action)
        }
    }

    /**
     * With no layout yet, the result is 0×0, which counts as empty.
     */
    override fun measure(view: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
        val size = _layout?.measure(
            view, _currentActions.size, widthMeasureSpec, heightMeasureSpec
        ) ?: Size(0, 0)

        // Empty only when both sides are zero. For example, 120×0 is not empty.
        val isEmpty = (size.height == 0) and (size.width == 0)
        if (isEmpty != _lastEmpty) {
            _lastEmpty = isEmpty
            emptyStateListener?.invoke(isEmpty)
        }
        return size
    }

    override fun layout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        _layout?.layoutChildren(changed, left, top, right, bottom)
    }

    // actions whose views were hidden by the last measure pass
    override val actions: List<Action> get() {
        // Only ActionView children that are GONE count. addChildren adds every action view hidden,
        // so before the first measure every action is listed here.
        return row?.let { row ->
            (0 until row.childCount)
                .filter { (row.getChildAt(it) as? ActionView)?.visibility == GONE }
                .mapNotNull { _currentTypes[it] }
                .mapNotNull { _currentActions[it] }
        }.orEmpty()
    }

    abstract private class RowLayout {
        abstract fun layoutChildren(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
        abstract fun measure(view: ActionViewRow, actions: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Size

        abstract fun addChildren(recycler: ActionViewFactory, children: List<ActionView>)
        abstract fun bindChild(recycler: ActionViewFactory, index: Int, action: Action)

        /**
         * Subtracts the parent's padding and, for margin params, the child's margins, then lets
         * getChildMeasureSpec combine that with the child's size. Example: an EXACTLY 300 width
         * spec, 8+8 padding and a MATCH_PARENT width give the child EXACTLY 284.
         */
        protected fun measureChild(
            parent: View,
            child: View,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int
        ) {
            val lp = child.layoutParams
            var horizontalPadding = parent.paddingLeft + parent.paddingRight
            var verticalPadding = parent.paddingTop + parent.paddingBottom

            if (lp is ViewGroup.MarginLayoutParams) {
                horizontalPadding += lp.leftMargin + lp.rightMargin
                verticalPadding += lp.topMargin + lp.bottomMargin
            }

            child.measure(
                ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    horizontalPadding,
                    lp.width
                ),
                ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    verticalPadding,
                    lp.height
                )
            )
        }
    }

    /**
     * Stacks visible children from top to bottom, with the overflow view kept as the last child.
     */
    private class VerticalLayout(
        val row: ActionViewRow,
        val style: IconSize,
        val maxItems: Int
    ) : RowLayout() {
        /**
         * Fixed item height in pixels, chosen by style, assigned to every action view.
         */
        val itemHeight = row.resources.getDimensionPixelSize(
            when (style) {
                IconSize.Large -> Dimens.actionLargeHeight
                IconSize.Icon -> Dimens.actionIconHeight
                IconSize.Small -> Dimens.actionSmallHeight
            }
        )

        /**
         * Size reserved for the overflow view along the stacking direction, truncated to whole
         * pixels.
         */
        val overflowHeight = row.styleable.overflowStyle.width.toInt()
        override fun layoutChildren(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int
        ) {
            val isRtl = row.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val childCount = row.childCount
            var top: Int = row.paddingTop
            // bottom grows by each child's height and top then catches up, so each child fills
            // [top, bottom). Example: paddingTop 4 and two 48 px children give 4–52 and 52–100.
            var bottom: Int = row.paddingTop
            val paddingStart = row.paddingStart
            val paddingEnd = row.paddingEnd

            val width = right - left

            for (i in 0 until childCount) {
                val child = row.getChildAt(i)
                if (child.visibility != GONE) {
                    val childWidth: Int = child.measuredWidth
                    val childHeight: Int = child.measuredHeight
                    // The overflow view sits against the end edge, or against the start edge in
                    // RTL. Other children start at paddingStart, and their right edge comes from
                    // the measured width, the parent width or the fixed params width.
                    val (childLeft, childRight) = when {

                        // overflow always anchors to edge
                        child === row.overflowView -> {
                            if (isRtl) paddingStart to (paddingStart + childWidth)
                            else (width - childWidth) to (width - paddingEnd)
                        }

                        child.layoutParams.width == WRAP_CONTENT -> paddingStart to childWidth

                        child.layoutParams.width == MATCH_PARENT -> paddingStart to (width - paddingEnd)

                        else -> paddingStart to child.layoutParams.width
                    }
                    bottom += childHeight
                    child.layout(childLeft, top, childRight, bottom)
                    top += childHeight
                }
            }
        }

        override fun measure(
            view: ActionViewRow,
            actions: Int,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int
        ): Size {


            val paddingTop = row.paddingTop
            val paddingBottom = row.paddingBottom

            // Leaves out the overflow view, which is always the last child added. A row holding
            // only the overflow view measures as 0×0.
            val childCount = view.childCount - 1
            if (childCount <= 0) return Size(0, 0)

            // When the row wraps its height, the available height does not limit the item count.
            val viewHeight = view.layoutParams.height == WRAP_CONTENT
            val availableHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
            val itemsHeight = availableHeight - overflowHeight - paddingTop - paddingBottom

            // Capacity of action views. Example: available height 200, itemHeight 48, not
            // wrapping, maxItems 42 gives min(42, 200/48) = 4.
            val maxItems = when {

                itemHeight > 0 -> when (viewHeight) {
                    true -> this.maxItems
                    false -> minOf(this.maxItems, availableHeight / itemHeight)
                }

                itemHeight == MATCH_PARENT -> 1

                itemHeight == WRAP_CONTENT -> this.maxItems

                else -> this.maxItems
            }
            // More actions than capacity means some must be hidden behind the overflow view.
            // Example: 6 actions with capacity 4.
            val fixed = actions > maxItems

            var contentHeight = 0
            var usedHeight = 0
            var maxWidth = 0
            var index = 0
            var overflow = false
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val isOverflow = child === row.overflowView


                // Once overflow is flagged, every later action view is hidden without being
                // measured. The overflow view still falls through so it can be shown.
                if (overflow && !isOverflow) {
                    child.isVisible = false
                    continue
                }

                val isAction = child is ActionView

                // 1-based count of action views seen so far, so index is this child's position
                // among action views.
                if (isAction) index++

                var measured = false
                val childHeight = when {

                    isOverflow -> overflowHeight

                    // size-less items are measured first to learn their height
                    (viewHeight && itemHeight == MATCH_PARENT) || itemHeight == WRAP_CONTENT -> {
                        child.layoutParams.height = itemHeight
                        measureChild(view, child, widthMeasureSpec, heightMeasureSpec)
                        measured = true
                        child.measuredHeight
                    }

                    itemHeight == MATCH_PARENT -> when (fixed) {
                        true -> itemsHeight
                        false -> availableHeight
                    }

                    else -> child.layoutParams.height
                }

                // Negative sizes are layout constants and are not added. Overflow is then flagged
                // when the index passes capacity in the fixed case (the 5th of 6 actions with
                // capacity 4), or when used height exceeds the available height for a non-wrapping
                // row. The child that sets the flag is itself hidden.
                if (childHeight > 0) usedHeight += childHeight
                // hide the remaining items once the item limit or the available height is exceeded
                if (!isOverflow) overflow = overflow ||
                        (fixed && index > maxItems) ||
                        (!viewHeight) && usedHeight > availableHeight && index < maxItems


                // Works out to: action views are visible only while overflow is unset, and the
                // overflow view only once it is set. The overflow view is last, so the flag is
                // final by then.
                child.isVisible = !(overflow && !isOverflow) && (overflow || !isOverflow)
                if (child.isVisible) {
                    // Children already measured in the size-less branch are not measured again.
                    // The rest get the computed height written into their params first.
                    if (!measured) {
                        child.layoutParams.height = childHeight
                        measureChild(view, child, widthMeasureSpec, heightMeasureSpec)
                    }
                    // Height is summed and width is the largest, over visible children only.
                    contentHeight += child.measuredHeight
                    maxWidth = maxOf(maxWidth, child.measuredWidth)
                }
            }
            return Size(maxWidth, contentHeight)
        }

        /**
         * Every action view starts hidden, so nothing shows until a measure pass decides
         * visibility. The overflow view is appended last, which the measure code relies on.
         */
        override fun addChildren(recycler: ActionViewFactory, children: List<ActionView>) {
            row.removeAllViews()
            children.forEach {
                it.isVisible = false
                row.addView(it, ViewGroup.LayoutParams(MATCH_PARENT, itemHeight))
            }
            row.overflowView.let { view ->
                view.isVisible = false
                view.layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, overflowHeight)
                row.addView(view)
            }
        }

        /**
         * Leaves visibility unchanged; the next measure pass decides it.
         */
        override fun bindChild(
            recycler: ActionViewFactory,
            index: Int,
            action: Action
        ) {
            (row.getChildAt(index) as? ActionView)?.let { child ->
                recycler.bindView(
                    style,
                    action,
                    child
                )
                // Restores the item height, because measure rewrites the height in these params.
                child.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, itemHeight)
            }
        }
    }

    /**
     * Packs children against one horizontal edge, with the overflow view outermost.
     */
    private class HorizontalLayout(
        val row: ActionViewRow,
        val style: IconSize,
        val reverse: Boolean,
        val maxItems: Int
    ) : RowLayout() {
        /**
         * Fixed item width in pixels, chosen by style, assigned to every action view.
         */
        val itemWidth = row.resources.getDimensionPixelSize(
            when (style) {
                IconSize.Large -> Dimens.actionLargeWidth
                IconSize.Icon -> Dimens.actionIconWidth
                IconSize.Small -> Dimens.actionSmallWidth
            }
        )

        val overflowWidth = row.styleable.overflowStyle.width.toInt()

        override fun layoutChildren(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int
        ) {
            val childCount = row.childCount
            val paddingTop: Int = row.paddingTop
            val paddingBottom: Int = row.paddingBottom
            val paddingStart = row.paddingStart
            val paddingEnd = row.paddingEnd

            val height = bottom - top
            var otherSide = right - left - paddingEnd

            // xor makes reverse flip whatever the layout direction gives. With isRtl true, packing
            // starts at paddingStart and moves right; otherwise it starts at the end edge and
            // moves left.
            val isRtl = reverse xor (row.layoutDirection == View.LAYOUT_DIRECTION_RTL)

            otherSide = if (isRtl) paddingStart else otherSide

            // Walks backwards so the last child, the overflow view, is placed first at the edge.
            // Example: width 300, paddingEnd 0, overflow 40 and items 48 place the overflow at
            // 260–300 and the last action at 212–260.
            for (i in childCount - 1 downTo 0) {
                val child = row.getChildAt(i)
                if (child != null && child.visibility != GONE) {
                    val childWidth: Int = child.measuredWidth
                    val childHeight: Int =
                        when (child.layoutParams.height) {
                            MATCH_PARENT -> height - paddingBottom
                            WRAP_CONTENT -> child.measuredHeight
                            else -> child.layoutParams.height
                        }

                    // The pair named childTop/childBottom holds the horizontal edges. The vertical
                    // span runs from paddingTop to childHeight.
                    val (childTop, childBottom) = if (isRtl) {
                        otherSide += childWidth
                        otherSide - childWidth to otherSide
                    } else {
                        otherSide -= childWidth
                        otherSide to otherSide + childWidth
                    }
                    child.layout(
                        childTop,
                        paddingTop,
                        childBottom,
                        childHeight
                    )
                }
            }
        }

        override fun measure(
            view: ActionViewRow,
            actions: Int,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int
        ): Size {
            // Leaves out the overflow view, which is always the last child added.
            val childCount = view.childCount - 1

            if (childCount <= 0) return Size(0, 0)

            val paddingStart = row.paddingStart
            val paddingEnd = row.paddingEnd

            val viewWidth = view.layoutParams.width == WRAP_CONTENT
            val availableWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd

            // Width left for action views once the overflow view is shown.
            val itemsWidth = availableWidth - overflowWidth

            // Capacity of action views. Example: available width 300, itemWidth 48, overflow 40: 5
            // actions fit within 300/48 = 6, so the capacity is 6. For 8 actions, room is reserved
            // for the overflow view, giving 260/48 = 5.
            val actionViews = when {

                itemWidth > 0 -> when (viewWidth) {
                    true -> maxItems
                    false -> when (actions <= (availableWidth / itemWidth) && maxItems >= actions) {
                        true -> minOf(maxItems, availableWidth / itemWidth)
                        false -> minOf(maxItems, itemsWidth / itemWidth)
                    }
                }

                itemWidth == MATCH_PARENT -> 1

                itemWidth == WRAP_CONTENT -> maxItems

                else -> maxItems
            }

            // True when some actions must go behind the overflow view. Example: 8 actions against
            // a capacity of 5.
            val fixed = actions > actionViews

            var maxHeight = 0
            var contentWidth = 0
            var usedWidth = 0
            var index = 0
            var overflow = false

            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val isOverflow = child === view.overflowView

                if (overflow && !isOverflow) {
                    child.isVisible = false
                    continue
                }

                val isAction = child is ActionView

                if (isAction) index++

                var measured = false
                // The overflow view gets its fixed width. Size-less items are measured at
                // WRAP_CONTENT to learn their width. MATCH_PARENT items take the full width, or
                // the width left beside the overflow view when fixed.
                val childWidth = when {

                    isOverflow -> overflowWidth

                    // size-less items are measured first to learn their width
                    (viewWidth && itemWidth == MATCH_PARENT) || itemWidth == WRAP_CONTENT -> {
                        child.layoutParams.width = WRAP_CONTENT
                        measureChild(view, child, widthMeasureSpec, heightMeasureSpec)
                        measured = true
                        child.measuredWidth
                    }

                    itemWidth == MATCH_PARENT -> when (fixed) {
                        true -> itemsWidth
                        false -> availableWidth
                    }

                    else -> child.layoutParams.width
                }

                // Same overflow rule as the vertical strategy. Example: with capacity 5 and fixed,
                // the 6th action sets the flag and is hidden along with every action after it.
                if(childWidth > 0) usedWidth += childWidth

                // hide the remaining items once the item limit or the available width is exceeded
                if (!isOverflow) overflow = overflow ||
                        (fixed && index > actionViews) ||
                        (!viewWidth) && usedWidth > availableWidth && index < actionViews

                // Action views are visible only while overflow is unset, and the overflow view
                // only once it is set.
                child.isVisible = !(overflow && !isOverflow) && (overflow || !isOverflow)

                if (child.isVisible) {
                    if (!measured) {
                        child.layoutParams.width = childWidth
                        measureChild(view, child, widthMeasureSpec, heightMeasureSpec)
                    }
                    contentWidth += child.measuredWidth
                    maxHeight = maxOf(maxHeight, child.measuredHeight)
                }
            }
            // Width is summed and height is the largest, over visible children.
            return Size(contentWidth, maxHeight)
        }

        /**
         * Action views start hidden, with the fixed item width and full height. The overflow view
         * is appended last with its own width.
         */
        override fun addChildren(recycler: ActionViewFactory, children: List<ActionView>) {
            row.removeAllViews()
            children.forEach {
                it.isVisible = false
                row.addView(it, ViewGroup.LayoutParams(itemWidth, MATCH_PARENT))
            }
            row.overflowView.let { view ->
                view.isVisible = false
                view.layoutParams = ViewGroup.LayoutParams(overflowWidth, MATCH_PARENT)
                row.addView(view)
            }
        }

        /**
         * Shows the child right away. The next measure pass may hide it again if it no longer
         * fits.
         */
        override fun bindChild(
            recycler: ActionViewFactory,
            index: Int,
            action: Action
        ) {
            (row.getChildAt(index) as? ActionView)?.let { child ->
                child.isVisible = true
                recycler.bindView(
                    style,
                    action,
                    child
                )
                // Restores the item width, because measure rewrites the width in these params.
                child.layoutParams = ViewGroup.LayoutParams(itemWidth, MATCH_PARENT)
            }
        }
    }
}
