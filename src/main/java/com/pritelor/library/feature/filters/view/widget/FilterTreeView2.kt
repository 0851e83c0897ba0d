/*
 * Shows a list of FilterTreeItem as checkable chips inside an expandable section and reports the
 * ids of the checked items. bind rebuilds everything: it drops old subscriptions, views and the
 * id-to-Checkable map, creates a FilterChipGroup, registers each chip in the map and wires the
 * group's changes to publishSelection and to the header's count and select-all state. setSelection
 * and publishSelection both read that map, so they only act once bind has filled it. Expand and
 * collapse changes go out on stateOutput.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import app.filter.FilterTreeItem
import app.filter2.FilterView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import semantics.FilterSemantics
import resources.R
import schedule2.FilterConfig
import app.ui.theme.FilterStyle

open class FilterTreeView2(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr),
    FilterView {

    protected open val selectionChangedSubject: PublishSubject<List<String>> = PublishSubject.create()
    /**
     * Assigned only in bind, and only when sourceData is a list of FilterTreeItem and state is
     * null or Boolean; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var selectionOutput: Observable<Any>
    protected open val disposables = CompositeDisposable()
    private val checkMapProperty = mutableMapOf<String, Checkable>()
    protected val materialContext: Context = ContextThemeWrapper(context, R.style.FilterMaterialTheme)
    protected open lateinit var theme: FilterStyle
    protected open lateinit var semantics: FilterSemantics
    protected open val stateSubject: PublishSubject<Boolean> = PublishSubject.create()
    override var stateOutput: Observable<Any>? = null

    override fun setSelection(newValue: Any) {
        // Only a list of item ids is accepted as a selection
        if (newValue is List<*> && newValue.all { it is String }) {
            // Ids in newValue that have no chip are ignored. Each isChecked change fires that
            // chip's checked stream, which also runs publishSelection and refreshes the header
            // count.
            getCheckMap().forEach { (id, checkable) ->
                val shouldCheck = newValue.contains(id)
                if (shouldCheck != checkable.isChecked) {
                    checkable.isChecked = shouldCheck
                }
            }
            // Publishes once more even when no chip changed.
            publishSelection()
        }
    }

    override fun bind(
        title: String,
        semantics: FilterSemantics,
        theme: FilterStyle,
        sourceData: Any,
        state: Any?,
        config: FilterConfig
    ) {
        // Runs before the type checks, so a bind with unusable data still drops the previous
        // subscription but keeps the old views.
        disposables.clear()

        if (sourceData is List<*> && sourceData.all { it is FilterTreeItem }) {
            if (state != null && state !is Boolean) {
                return
            }

            this.theme = theme
            this.semantics = semantics
            removeAllViews()
            getCheckMap().clear()

            val inflater =
                LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.view_filter_tree, this, false)
            val items: List<FilterTreeItem> = sourceData.map { it as FilterTreeItem }

            // Subscribers to the empty observable complete at once, and stateOutput keeps whatever
            // an earlier bind set.
            if (items.isEmpty()) {
                selectionOutput = Observable.empty()
                visibility = View.GONE
                return
            }

            // A view hidden by an earlier bind with no items shows again.
            visibility = View.VISIBLE
            selectionOutput = selectionChangedSubject.cast(Any::class.java)
            stateOutput = stateSubject.cast(Any::class.java)

            // A null state means the section starts collapsed.
            val selected = state ?: false
            val chips = FilterChipGroup(materialContext)
            chips.theme = this.theme
            items.forEach {
                // For a duplicate id, the later chip replaces the earlier one in the map, but both
                // chips stay in the group.
                getCheckMap()[it.id] = chips.addChip(it.id, it.name)
            }

            val topView = view.findViewById<ExpandableView>(R.id.expandable_view)
            topView.semantics = semantics
            topView.addContentView(chips)


            // The select-all control is only wired when there are enough items. For example, with
            // a threshold of 5, four items get no select-all listener.
            if (items.size >= config.filterSelectAllMinSubcategoryCount) {

                // Reads the box's state after the click and applies it to every chip. Each chip
                // that actually flips emits through chips.selectionOutput, so publishSelection
                // runs once per changed chip.
                val selectAllCheckChangeListener = { view: View ->
                    chips.setAllChecked((view as CheckBox).isChecked)
                }

                topView.selectAllColorStateList = theme.getThumbTint()
                topView.setSelectAllOnClickListener(selectAllCheckChangeListener)
            }
            topView.expanderClosedColor = theme.getLightGrayColor()
            topView.expanderOpenColor = theme.getDividerColor()
            topView.countTextColor = theme.getBorderColor()
            topView.titleText.text = title
            topView.titleText.contentDescription = title
            topView.expanded = selected
            topView.onExpansionListener = { isExpanded: Boolean -> stateSubject.onNext(isExpanded) }

            // The chips' initial emissions went out during addChip, before this subscription, so
            // this block first runs on a later check change.
            chips.selectionOutput.subscribe {
                publishSelection()
                topView.count = chips.checkedCount
                topView.setSelectAllCheckedState(chips.isAllChecked())
            }.addTo(disposables)

            addView(view)
        }
    }

    /**
     * Every other member reaches the map through this method, so a subclass can supply its own
     * map.
     */
    protected open fun  getCheckMap(): MutableMap<String, Checkable> = checkMapProperty

    // Emits the ids of all checked items
    protected open fun publishSelection() {
        // mutableMapOf keeps insertion order, so ids come out in the order the items were bound.
        selectionChangedSubject.onNext(getCheckMap().filter { it.value.isChecked }.map { it.key })
    }

    override val view: View
        get() = this

}
