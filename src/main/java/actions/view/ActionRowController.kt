/*
 * Chooses and arranges the views of one action row. bindActions turns a map of actions into child
 * views: primary-type actions come first in their configured order, then icon-type actions, then
 * the row's overflow view, and each action's child index is recorded. The host row forwards
 * measure and layout here. During measure, the private ActionRowLayout decides which children are
 * visible; during layout it places the first visible primary at the start edge and packs icons and
 * the overflow view against the end edge. bind must run before bindActions, because without the
 * layout helper no views are added and measure reports 0x0.
 */
package actions.view

import actions.view.ActionTagIds
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import app.action.Action
import app.action.ActionType
import app.action.IconSize
import com.pritelor.actions.integration.view.ActionViewRow
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * Drives the visible *action set* for an [ActionViewRow] instance, and contains the algorithm
 * which picks which actions will be displayed and how in each row
 */
internal class ActionRowController(
   private val primaryActions: Set<ActionType>,
   private val iconActions: Set<ActionType>,
   private val maxPerRow: Int = 3,
) : ActionRowHost {

   /**
    * Called from measure with true when the measured size is 0x0 and false otherwise, and only
    * when that value differs from the last one reported.
    */
   var emptyStateListener: ((Boolean) -> Unit)? = null

   /** Last empty state reported to [emptyStateListener]; null makes the next measure report it again */
   private var lastEmptyState: Boolean? = null

   /**
    * Each view's click listener reads this at click time, so replacing it through
    * setActionListener also affects views that already exist.
    */
   var actionClickListener: (Action) -> Unit = { }
      private set

   /** Action types of the last bound action map */
   private var visibleActions: Set<ActionType> = emptySet()

   /**
    * Maps each configured primary type to its bound action, or null when unbound, plus the child
    * index of each bound one; rebindAction passes that index to bindActionView.
    */
   private val primaryActionMap: MutableMap<ActionType, Action?> = mutableMapOf()
   private val primaryIndexMap: MutableMap<ActionType, Int> = mutableMapOf()

   /**
    * Same pair for icon types. Their index values continue after the last bound primary, because
    * bindActions numbers primaries and then icons in one sequence.
    */
   private val iconActionMap: MutableMap<ActionType, Action?> = mutableMapOf()
   private val iconIndexMap: MutableMap<ActionType, Int> = mutableMapOf()
   /**
    * The reverse of iconIndexMap, from child index to icon type, used by the actions getter to
    * name hidden children; primaries have no entry here.
    */
   private val indexToAction = mutableMapOf<Int, ActionType>()

   /**
    * mutableMapOf keeps insertion order, so later iterations over the keys follow the order of the
    * constructor sets, and the keys stay present even while no action is bound.
    */
   init {
      // Pre-populate the maps so the views keep the configured order
      primaryActions.forEach { type ->
         primaryActionMap[type] = null
      }
      iconActions.forEach { type ->
         iconActionMap[type] = null
      }
   }

   /**
    * The view hosting the action row
    */
   var rowView: ActionViewRow? = null
      private set

   /**
    * Performs view actions (such as measuring and laying out, and removing / adding actions)
    * on the [rowView]
    */
   private var rowLayout: ActionRowLayout? = null


   /**
    * Takes a view for the action from the factory at the given size and routes its clicks through
    * actionClickListener.
    */
   private fun createActionView(
      recycler: ActionViewFactory,
      style: IconSize,
      it: Action
   ): ActionView {
      return recycler
         .obtainView(style, it)
         .apply {
            setActionOnClickListener { action -> actionClickListener(action) }
         }
   }

   /**
    * Returns the controller to its unbound state. An empty visibleActions forces the next
    * bindActions onto the full-rebuild path, and the maps get back their configured keys with null
    * values.
    */
   private fun clearRow(row: ActionViewRow) {
      visibleActions = emptySet()
      primaryActionMap.clear()
      primaryIndexMap.clear()
      // Pre-populate the maps so the views keep the configured order
      primaryActions.forEach { type ->
         primaryActionMap[type] = null
      }

      iconActionMap.clear()
      iconIndexMap.clear()
      indexToAction.clear()
      iconActions.forEach { type ->
         iconActionMap[type] = null
      }

      row.removeAllViews()
   }

   /**
    * Delegates sizing to the layout helper and reports changes in the empty state; before bind
    * there is no helper and the size is 0x0.
    */
   override fun measure(parentView: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
      val row = rowLayout
      val size: Size = if (row != null) {
         // stackCount is the key count of iconActionMap, which includes configured icon types
         // still mapped to null, not only bound ones.
         row.measureChildren(parentView, this.iconActionMap.size, widthMeasureSpec, heightMeasureSpec)
      } else {
         Size(0, 0)
      }

      // Empty means both dimensions are zero, as when measureChildren finds at most one child, the
      // overflow view alone. Comparing with lastEmptyState keeps repeated measures from calling
      // the listener again.
      val isEmpty = size.height == 0 && size.width == 0
      if (isEmpty != lastEmptyState) {
         lastEmptyState = isEmpty
         emptyStateListener?.invoke(isEmpty)
      }

      return size
   }

   /**
    * Returns the bound icon actions whose views measureChildren left GONE although they are not
    * empty, in child order. Primary views are skipped because indexToAction holds only icon
    * indices. The list is empty before bind.
    */
   override val actions: List<Action> get() {
      val row = rowView ?: return emptyList()

      return buildList<Action> {
         for (i in 0 until row.childCount) {
            val child = row.getChildAt(i)
            if (child is ActionView) {
               // Collects the icon actions whose views are hidden
               if (!child.isEmptyAction() && child.visibility == View.GONE) {
                  val index = this@ActionRowController.indexToAction[i]
                  if (index != null) {
                     this@ActionRowController.iconActionMap[index]?.let { add(it) }
                  }
               }
            }
         }
      }
   }

   /**
    * Attaches a row: clears its views and the controller's maps, then creates the layout helper,
    * so actions must be bound again afterwards.
    */
   override fun bind(row: ActionViewRow) {
      rowView = row
      if (row != null) {
         clearRow(row)
         rowLayout = ActionRowLayout(row = row, maxCount = maxPerRow)
      }
   }

   /**
    * Applies a new action map. When its key set equals the previous one, only actions that differ
    * from the stored ones are rebound in place; otherwise every view is rebuilt. Types in neither
    * configured set get no view.
    */
   override fun bindActions(recycler: ActionViewFactory, actions: Map<ActionType, Action>) {
      // Bound content can change the measured size, so the next measure must report the empty
      // state even if it matches the last report.
      lastEmptyState = null // Invalidate

      val types = actions.keys
      // An empty visibleActions, as after bind, never takes this path, so the first map bound
      // always builds views.
      if (visibleActions.isNotEmpty() && types == visibleActions) {
         actions.forEach { (type, action) ->
            // Update the action in the map
            when {
               // Every configured primary type is a key here because of the pre-population, so
               // this branch catches them before the icon check. The inner comparison skips
               // unchanged actions.
               primaryActionMap.containsKey(type) -> {
                  if (primaryActionMap[type] != action) {
                     primaryActionMap[type] = action
                     rebindAction(recycler, action)
                  }

               }

               iconActionMap.containsKey(type) && iconActionMap[type] != action -> {
                  iconActionMap[type] = action
                  rebindAction(recycler, action)
               }

               else -> {
                  // Unchanged or unknown types need no rebind
               }
            }
         }
      } else {
         // Complete change to view
         visibleActions = actions.keys
         // Indices follow the child order that addActionViews creates: bound primaries take 0, 1,
         // … in configured order, then bound icons continue. Example: primaries {A, B} with only B
         // bound, and icons {X, Y} both bound, gives B=0, X=1, Y=2, and the overflow view becomes
         // child 3.
         var index = 0
         primaryIndexMap.clear()
         iconIndexMap.clear()
         indexToAction.clear()
         primaryActionMap.keys.forEach {
            primaryActionMap[it] = null
            actions[it]?.let { action ->
               primaryActionMap[action.type] = action
               primaryIndexMap[it] = index
               index += 1
            }
         }

         iconActionMap.keys.forEach {
            iconActionMap[it] = null
            actions[it]?.let { action ->
               iconActionMap[action.type] = action
               iconIndexMap[it] = index
               indexToAction[index] = it
               index += 1
            }
         }

         // Apply the bound actions to the active view group
         rowLayout?.let { row ->
            val primaryActionViews = primaryActionMap.values.mapNotNull { it }.map {
               createActionView(recycler, IconSize.Small, it)
            }
            val iconActionViews = iconActionMap.values.mapNotNull { it }.map {
               createActionView(recycler, style = IconSize.Icon, it)
            }
            // Views are built from the non-null map values in the same key order used for the
            // indices, so each child index matches its map entry.
            row.addActionViews(primaryActionViews, iconActionViews)
         }
      }
   }

   /**
    * Updates one existing view in place, looking up the primary index first and then the icon
    * index; a type with neither index is ignored. Resetting lastEmptyState makes the next measure
    * report again.
    */
   fun rebindAction(
      recycler: ActionViewFactory,
      action: Action
   ) {
      val index: Int? = primaryIndexMap[action.type]
      lastEmptyState = null
      if (index != null) {
         rowLayout?.bindActionView(recycler, index, IconSize.Small, action)
      } else {
         val index2 = iconIndexMap[action.type]
         if (index2 != null) {
            rowLayout?.bindActionView(recycler, index2, IconSize.Icon, action)
         }
      }
   }

   /**
    * Positions come from the helper; changed is not used, and nothing happens before bind.
    */
   override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
      rowLayout?.layoutChildren(l, t, r, b)
   }

   override fun setActionListener(listener: (Action) -> Unit) {
      actionClickListener = listener
   }

   /**
    * Measures, chooses visibility for, positions and inserts the views of one row. Children are
    * identified by bit tags under ActionTagIds.actionKind: 0x1 marks a primary, 0x10 an icon and
    * 0x100 the overflow view.
    */
   private class ActionRowLayout(private val row: ActionViewRow, private val maxCount: Int) {


      private val iconWidth: Int
      private val primaryWidth: Int
      private val overflowWidth: Int

      /**
       * Widths are read once from the row's styles when bind creates this helper, so later style
       * changes are not seen until the next bind.
       */
      init {
         val styles = row.styleable
         iconWidth = styles.iconStyle.width.toInt()
         primaryWidth = styles.smallStyle.width.toInt()
         overflowWidth = styles.overflowStyle.width.toInt()
      }

      /**
       * Measures a child against the parent's spec after subtracting the parent's padding and the
       * child's margins; getChildMeasureSpec turns the child's width and height params into specs.
       */
      private fun View.measure(parentView: ViewGroup, widthSpec: Int, heightSpec: Int) {
         val layoutParams = this.layoutParams
         var totalPadding = parentView.paddingLeft + parentView.paddingRight
         var totalVPadding = parentView.paddingTop + parentView.paddingBottom
         if (layoutParams is ViewGroup.MarginLayoutParams) {
            totalPadding += layoutParams.leftMargin + layoutParams.rightMargin
            totalVPadding += layoutParams.topMargin + layoutParams.bottomMargin
         }
         val pWidth = layoutParams.width
         val pHeight = layoutParams.height
         val childWidthSpec =
            ViewGroup.getChildMeasureSpec(widthSpec, totalPadding, pWidth)
         val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec,
            totalVPadding,
            pHeight
         )
         measure(childWidthSpec, childHeightSpec)
      }

      /**
       * Returns the width used for a child. newWidth is the width requested for that kind of
       * child. MATCH_PARENT is -1, so a primaryW of -1 from measureChildren also lands in a
       * MATCH_PARENT branch.
       */
      private fun resolveChildWidth(
         wrapContent: Boolean,
         child: View,
         layout: ActionRowLayout,
         row: ActionViewRow,
         widthMeasureSpec: Int,
         heightMeasureSpec: Int,
         stretched: Ref.BooleanRef,
         overflow: Boolean,
         newWidth: Int,
         availableWidth: Int,
         specified: Int,

         ): Int {
         var width: Int
         // Measuring as WRAP_CONTENT sets stretched, which tells the caller not to overwrite the
         // width and measure a second time.
         if (((wrapContent) && (newWidth == MATCH_PARENT)) || newWidth == WRAP_CONTENT) {
            child.layoutParams.width = WRAP_CONTENT
            with(layout) {
               child.measure(
                  row,
                  widthMeasureSpec,
                  heightMeasureSpec
               )
            }
            stretched.element = true
            width = child.measuredWidth
         } else if (newWidth == MATCH_PARENT) {
            width = availableWidth
            if (!overflow) {
               width = specified
            }
         } else {
            // A fixed requested width returns the child's current layout width, which
            // addActionViews and bindActionView set to the style width.
            width = child.layoutParams.width

         }
         return width
      }

      /**
       * Places the first visible primary at the start edge, then walks from the last child back,
       * packing visible icon and overflow views against the end edge. The start edge is the left
       * in LTR and the right in RTL.
       */
      fun layoutChildren(l: Int, t: Int, r: Int, b: Int) {

         val childCount = row.childCount
         val ptop = row.paddingTop
         val pBottom = row.paddingBottom
         val paddingL = row.paddingStart
         val paddingR = row.paddingEnd
         val bottom = b - t
         // endPos is the inner end edge in local coordinates; in RTL the packing starts at the
         // start padding instead.
         val endPos = r - l - paddingR
         var startPos = endPos
         val rtl =
            row.layoutDirection == View.LAYOUT_DIRECTION_RTL
         if (rtl) {
            startPos = paddingL
         }
         var toLeft = startPos
         var toRight = startPos
         var primaryCount = 0
         // Lay out the first visible primary action at its edge

         for (i in 0 until childCount) {
            val view = row.getChildAt(i) ?: return

            val tag = view.getTag(ActionTagIds.actionKind) as? Int
            if (tag != null) {

               // Tags are bit flags, so each kind is tested with a mask rather than by equality.
               val isPrimary = (tag and 0x1) == 0x1
               // primaryCount counts primaries up to and including the first visible one, where
               // this loop stops; the second pass does not go below that index.
               if (isPrimary) {
                  primaryCount += 1
               }
               if (view.visibility != View.GONE) {

                  if (isPrimary) {
                     val child = view
                     val measuredWidth = child.measuredWidth
                     var measuredHeight = child.measuredHeight
                     val layoutParams = child.layoutParams
                     val lHeight = layoutParams.height

                     if (lHeight == WRAP_CONTENT) {
                        measuredHeight = child.measuredHeight
                     } else if (lHeight == MATCH_PARENT) {
                        measuredHeight = bottom
                     } else {
                        // Exact
                        measuredHeight = layoutParams.height
                     }
                     // Height comes from the child's params: the measured height for WRAP_CONTENT,
                     // the row height for MATCH_PARENT and the fixed value otherwise.
                     if (rtl) {
                        child.layout(endPos - measuredWidth, ptop, endPos, measuredHeight)
                     } else {
                        child.layout(
                           paddingL,
                           ptop,
                           measuredWidth + paddingL,
                           measuredHeight
                        )
                     }

                     break
                  }
               }
            }

         }

         // Iterate from end to beginning
         if (primaryCount <= childCount) {
            // The range starts at childCount, one past the last child; ViewGroup.getChildAt
            // returns null there, and the null check skips it.
            for (index in childCount downTo primaryCount) {
               val view = row.getChildAt(index)
               if (view != null) {
                  (view.getTag(ActionTagIds.actionKind) as? Int)?.let { tag ->


                     val isIconAction = (tag and 0x10) == 0x10
                     val isOverflowAction = (tag and 0x100) == 0x100
                     if (view.visibility != View.GONE) {
                        if (isIconAction || isOverflowAction) {

                           val child = view
                           val layoutWidth = child.measuredWidth
                           val measuredHeight: Int
                           val layoutParams = child.layoutParams
                           val lHeight = layoutParams.height

                           if (lHeight == WRAP_CONTENT) {
                              measuredHeight = child.measuredHeight
                           } else if (lHeight == MATCH_PARENT) {
                              measuredHeight = bottom - pBottom
                           } else {
                              // Exact
                              measuredHeight = layoutParams.height
                           }
                           // In RTL each view is placed to the right of the previous one, starting
                           // at the start padding.
                           if (rtl) {
                              toLeft += layoutWidth
                              child.layout(toRight, ptop, toLeft, measuredHeight)
                              toRight += layoutWidth
                           } else {
                              // In LTR each view is placed just left of the previous one. Example:
                              // width 400, no padding, overflow 48 and icons 48 put the overflow
                              // at 352..400 and the last icon at 304..352.
                              toRight -= layoutWidth
                              child.layout(toRight, ptop, toLeft, measuredHeight)
                              toLeft -= layoutWidth
                           }

                        }
                     }
                  }
               }

            }

         }

      }

      /**
       * Decides which children are shown and returns the summed width and tallest height of the
       * visible ones. It reserves room for the overflow view when stackCount is positive, gives
       * the first primary its width if that fits, and allows up to itemWidth icons. Once the
       * cut-off flag is set, later non-overflow children are hidden and the overflow view can be
       * shown.
       */
      fun measureChildren(parentView: ActionViewRow, stackCount: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
         var width = 0
         var height = 0

         // count is the index of the last child, the overflow view added last; with one child or
         // none the row is treated as empty.
         val count = parentView.childCount - 1
         if (count <= 0) {
            return Size(0, 0)
         }
         val paddingL = row.paddingStart
         val paddingR = row.paddingEnd
         val parentWidthLayout = parentView.layoutParams
         // Whether the row wraps its content
         val wrapContent = parentWidthLayout.width == WRAP_CONTENT
         val specWidth = View.MeasureSpec.getSize(widthMeasureSpec)
         // All width budgets come from the spec size minus start and end padding.
         val availableWidth = specWidth - paddingL - paddingR
         val specified = availableWidth
         val spare = specified

         var itemWidth: Int
         val newWidth: Int
         var loopWidth: Int


         itemWidth = 0

         val actionWidth: Int = iconWidth
         val showOverflow = stackCount > 0
         val overflowItemWidth = overflowWidth

         var canOverflow = false
         var tooMuchWidth = false

         // This local shadows the field, so it is zero when there are no icon types; the overflow
         // child itself is still sized with this.overflowWidth below.
         val overflowWidth = if (showOverflow) overflowItemWidth else 0
         val overflowOffset = specified
         // Example: spec 400, no padding, overflow 48 and primary 120 give newWidth 352, primaryW
         // 120 and otherWidth 232.
         newWidth = overflowOffset - overflowWidth

         var primaryIsVisible = false
         val primaryW = if (newWidth >= primaryWidth) primaryWidth else -1

         val otherWidth = newWidth - primaryW
         var fits = false
         // When the primary width does not fit and there are at least three children, icons get no
         // slots and the cut-off is expected from the first icon.
         if (primaryW == -1) {
            if (count > 1) {
               canOverflow = true
               tooMuchWidth = true
               itemWidth = 0
            }
         }

         // itemWidth is the icon slot count: 1 when the style width is -1, maxCount for other
         // non-positive widths or a wrapping row, and otherwise as many as fit in otherWidth,
         // capped at maxCount. Continuing the example with icons 48 and maxCount 3: min(3, 232 /
         // 48 = 4) = 3.
         if (!canOverflow) {
            if (actionWidth <= 0) {
               if (actionWidth == -1) {
                  itemWidth = 1
               } else {
                  itemWidth = maxCount
               }
            } else {
               if (wrapContent) {
                  itemWidth = maxCount
               } else {
                  itemWidth = min(maxCount, otherWidth / actionWidth)
               }
            }

            // tooMuchWidth marks more icon types than slots, for example 5 configured icons
            // against 3 slots.
            tooMuchWidth = stackCount > itemWidth
         }

         var totalWidth = 0

         var overflowIndex = 0
         var guardTooMuchWidth: Boolean
         var guardStack: Boolean
         var overflowMeasure: Boolean
         var currentIndicator: Boolean


         // fits is sticky: once it is set, each later non-overflow child is hidden without being
         // measured, through guardStack.
         for (i in 0..count) {
            val stretchRef = Ref.BooleanRef()
            stretchRef.element = false
            val child = parentView.getChildAt(i)
            val tag = child.getTag(ActionTagIds.actionKind) as? Int
            val isPrimary = ((tag ?: 0) and 0x1) == 0x1
            val isIconAction = ((tag ?: 0) and 0x10) == 0x10
            val isOverflowAction = ((tag ?: 0) and 0x100) == 0x100
            guardTooMuchWidth = fits
            guardStack = guardTooMuchWidth && !isOverflowAction
            if (guardStack) {
               child.visibility = View.GONE
            } else {

               // ActionViews carrying neither a primary nor an icon tag are hidden and add
               // nothing, and so are empty actions.
               val emptyView =
                  (child is ActionView && !isPrimary && !isIconAction)
               val hideView =
                  child is ActionView && child.isEmptyAction()
               if (hideView) {
                  child.visibility = View.GONE
               } else {
                  if (emptyView) {
                     child.visibility = View.GONE
                  } else {

                     // Count the icon actions
                     if (child is ActionView && !isPrimary && isIconAction) {
                        overflowIndex += 1
                     }

                     overflowMeasure = isOverflowAction
                     val showPrimary = primaryIsVisible

                     // The overflow view uses the field width. Only the first primary and icon
                     // children are resolved; any other child, such as a later primary, gets 0.
                     loopWidth = if (overflowMeasure) {
                        this.overflowWidth
                     } else if (isPrimary && !showPrimary) {

                        resolveChildWidth(
                           wrapContent,
                           child,
                           this,
                           parentView,
                           widthMeasureSpec,
                           heightMeasureSpec,
                           stretchRef,
                           tooMuchWidth,
                           primaryW,
                           newWidth,
                           availableWidth
                        )
                     } else if (isIconAction) {
                        resolveChildWidth(
                           wrapContent,
                           child,
                           this,
                           parentView,
                           widthMeasureSpec,
                           heightMeasureSpec,
                           stretchRef,
                           tooMuchWidth,
                           actionWidth,
                           otherWidth,
                           spare - primaryW
                        )
                     } else {
                        0
                     }

                     if (loopWidth > 0) {
                        totalWidth += loopWidth
                     }
                     // forceStack means this child is an icon beyond the slots and counts only
                     // with tooMuchWidth. forceSpace means a non-wrapping row ran past its width
                     // while slots remain. Either sets fits, and the child that sets it is hidden
                     // too. Example: with 3 slots and 5 icons, the fourth icon sets fits and is
                     // hidden, the fifth is hidden by guardStack, and the overflow view becomes
                     // visible.
                     val forceStack = overflowIndex > itemWidth
                     val forceSpace =
                        !wrapContent && totalWidth > specified && overflowIndex < itemWidth
                     if (!overflowMeasure) {

                        fits = fits || (tooMuchWidth && forceStack) || forceSpace
                     }
                     // Hidden: any primary after the first, any non-overflow child once fits is
                     // set, and the overflow view while fits is still false.
                     currentIndicator = (((isPrimary) && (primaryIsVisible)) || fits && !isOverflowAction || (!fits && isOverflowAction))
                     child.visibility = if (currentIndicator) View.GONE else View.VISIBLE

                     if (isPrimary && !primaryIsVisible) {
                        primaryIsVisible = true

                     }

                     if (child.visibility != View.GONE) {
                        // A child already measured as WRAP_CONTENT keeps that measurement; any
                        // other child gets loopWidth as its width and is measured.
                        if (!stretchRef.element) {
                           child.layoutParams.width = loopWidth
                           child.measure(
                              parentView,
                              widthMeasureSpec,
                              heightMeasureSpec
                           )
                        }
                        width = child.measuredWidth + width
                        height = max(height, child.measuredHeight)
                     }
                  }
               }
            }
         }
         return Size(width, height)

      }

      /**
       * Replaces every child with the primary views, then the icon views, then the row's overflow
       * view, all GONE until measureChildren chooses. The overflow view must stay last:
       * measureChildren treats the last child as the overflow and decides its visibility after all
       * others, and layoutChildren packs it at the end edge first.
       */
      fun addActionViews(
         primaryActionView: List<ActionView>,
         iconActionViews: List<ActionView>
      ) {
         row.removeAllViews()
         primaryActionView.forEach { actionView ->
            actionView.visibility = View.GONE
            actionView.setTag(ActionTagIds.actionKind, 0x01)


            row.addView(
               actionView,
               ViewGroup.LayoutParams(
                  primaryWidth,
                  MATCH_PARENT
               )
            )

         }
         iconActionViews.forEach { actionView ->
            actionView.visibility = View.GONE
            val cTag = 0x10
            actionView.setTag(ActionTagIds.actionKind, cTag)

            row.addView(
               actionView,
               ViewGroup.LayoutParams(
                  iconWidth,
                  MATCH_PARENT
               )
            )

         }

         // Add overflow view
         run {
            val overflowView = row.overflowView
            overflowView.visibility = View.GONE
            overflowView.setTag(ActionTagIds.actionKind, 0x100)

            row.addView(overflowView)
         }
      }

      /**
       * Rebinds the view at a child index produced by bindActions and makes it visible; the next
       * measure decides its visibility again. Children that are not ActionViews are ignored.
       */
      fun bindActionView(
         recycler: ActionViewFactory,
         index: Int,
         style: IconSize,
         it: Action
      ) {

         val view = row.getChildAt(index)
         (view as? ActionView)?.let { actionView ->

            actionView.visibility = View.VISIBLE
            recycler.bindView(style, it, actionView)
            val width = when (style) {
               // Large has no width in this helper, so return leaves bindActionView without
               // resizing the view.
               IconSize.Large -> return
               IconSize.Small -> primaryWidth
               IconSize.Icon -> iconWidth
            }
            // Resize
            actionView.layoutParams = ViewGroup.LayoutParams(
               width,
               MATCH_PARENT
            )
         }
      }
   }

   companion object

}
