/*
 * Builds a checkable tree of filter items, grouped under section headers by group name. Items
 * without children become checked text rows, and items with children become expandable sections
 * that hold a chip group. Every checkable is registered in checkMap by id, and publishSelection
 * emits the ids of all checked entries through selectionOutput. Expansion changes are folded into
 * an id-to-expanded map exposed as stateOutput, and a later bind can take that map back as its
 * state. bind must run before any group or item is created, because those read theme and
 * semantics.
 */
package com.pritelor.library.feature.filters.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import com.pritelor.library.R
import app.utils.setContentDescriptionWithName
import schedule2.FilterConfig
import app.filter.FilterTreeItem
import semantics.FilterSemantics
import app.ui.theme.FilterStyle
import app.filter2.FilterView
import app.util.CustomFontManager

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

@SuppressLint("ViewConstructor")
internal open class FilterTreeView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), FilterView {
    /**
     * Set in bind: an empty observable when there are no items, otherwise the selection subject
     * cast to Any.
     */
    override lateinit var selectionOutput: Observable<Any>

    /**
     * Stays null until a bind with a non-empty item list assigns it.
     */
    override var stateOutput: Observable<Any>? = null

    // NOTE: Use the inner linearLayout to add actual filter item views to
    protected open lateinit var filterLayout: LinearLayout
    protected open lateinit var theme: FilterStyle
    protected open lateinit var semantics: FilterSemantics

    protected open val selectionChangedSubject = PublishSubject.create<List<String>>()
    /**
     * Maps an item or chip id to its checkable. A later view with the same id replaces the earlier
     * entry, and iteration follows insertion order.
     */
    protected open val checkMap = mutableMapOf<String, Checkable>()
    /**
     * Holds the chip group subscriptions so that each bind can drop the previous ones.
     */
    protected open val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Used as the context for chip groups, so chips get the filter material theme.
     */
    protected val materialContext: Context = ContextThemeWrapper(context, R.style.FilterMaterialTheme)

    protected open val stateSubject = PublishSubject.create<Pair<String, Boolean>>()

    override val view: View
        get() = this

    /**
     * Ignores anything that is not a list of strings, and ids with no checkable are skipped. With
     * a and b registered, a checked and input ["b","z"], a is unchecked, b is checked and ["b"] is
     * emitted. It publishes even when nothing changed.
     */
    override fun setSelection(newValue: Any) {
        if (newValue is List<*> && newValue.all { it is String }) {
            checkMap.forEach {
                val check = newValue.contains(it.key)
                if (check != it.value.isChecked) {
                    it.value.isChecked = check
                }
            }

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
        // Without this, chip groups from the previous bind would keep calling publishSelection.
        disposables.clear()
        if (sourceData is List<*> && sourceData.all { it is FilterTreeItem }) {
            // State must be null or a map of String to Boolean; otherwise bind returns before
            // touching the current views.
            if (state != null && (state !is Map<*, *>
                        || state.keys.any { it !is String }
                        || state.values.any { it !is Boolean })
            ) {
                return
            }

            @Suppress("UNCHECKED_CAST")
            val startingState: Map<String, Boolean> = state as Map<String, Boolean>? ?: emptyMap()
            this.theme = theme
            this.semantics = semantics
            removeAllViews()
            // Cleared so that checkables from removed views are not reported in the selection.
            checkMap.clear()

            val vi = LayoutInflater.from(getContext())
            vi.inflate(R.layout.filter_tree_view, this, true)
            filterLayout = findViewById(R.id.ll_check_list)

            val list: List<FilterTreeItem> = sourceData.map { it as FilterTreeItem }

            // An empty list hides the whole view and makes selectionOutput emit nothing.
            if (list.isEmpty()) {
                visibility = View.GONE
                this.selectionOutput = Observable.empty()
                return
            }

            // A view hidden by an earlier bind with no items shows again.
            visibility = View.VISIBLE
            this.selectionOutput = selectionChangedSubject.cast(Any::class.java)
            // scan first emits startingState, then each merged map. From {"a":true}, the update
            // ("b",true) gives {"a":true,"b":true}, and then ("a",false) gives
            // {"a":false,"b":true}.
            this.stateOutput = stateSubject
                .scan(startingState, ::applyStateUpdate)
                .cast(Any::class.java)

            // Sections follow first-appearance order, and a blank group name falls back to the
            // filter title.
            groupByName(list, title).entries.forEach { item ->
                if (item.value.isNotEmpty()) {
                    filterLayout.addView(createGroupSection(
                        item.key.ifEmpty { title }, vi, item.value, startingState, config))
                }
            }
        }
    }

    /**
     * Only the direct children of x become chips, each registered in checkMap under the child's
     * id.
     */
    protected open fun createGroupView(x: FilterTreeItem, expanded: Boolean, config: FilterConfig): View {
        val chipGroup = FilterChipGroup(materialContext).also {
            it.theme = theme
            x.children.forEach { y ->
                checkMap[y.id] = it.addChip(y.id, y.name)
            }
        }

        return ExpandableView(context, semantics = semantics).apply {
            addContentView(chipGroup)

            /*
             * Adds the Select All checkbox only when item contains at least the minimum number of
             * elements specified
             */
            if (x.children.size >= config.filterSelectAllMinSubcategoryCount) {
                // Sets every chip to the checkbox's new checked state.
                val action = { it: View ->
                    val checked = (it as CheckBox).isChecked
                    chipGroup.setAllChecked(checked)
                }

                selectAllColorStateList = theme.getThumbTint()
                setSelectAllOnClickListener(action)
            }

            expanderClosedColor = theme.getLightGrayColor()
            expanderOpenColor = theme.getDividerColor()
            countTextColor = theme.getBorderColor()
            titleText.text = x.name
            titleText.contentDescription = x.name

            this.expanded = expanded
            // Reports each expand or collapse with the item id, so stateOutput remembers it.
            onExpansionListener = { isExpanded ->
                stateSubject.onNext(x.id to isExpanded)
            }

            // Any chip change republishes the full selection and then refreshes the count and the
            // select-all box.
            disposables += chipGroup.selectionOutput.subscribe {
                publishSelection()
                count = chipGroup.checkedCount
                setSelectAllCheckedState(chipGroup.isAllChecked())
            }
        }
    }

    private fun applyStateUpdate(previousState: Map<String, Boolean>, stateUpdate: Pair<String, Boolean>): Map<String, Boolean> {
        // The plus operator overwrites an existing key, so the latest expansion state for an id
        // wins.
        return previousState + mapOf(stateUpdate)
    }

    /**
     * Items with groups A, B, A come out as A:[first, third] and B:[second], with groups in the
     * order first seen.
     */
    protected open fun groupByName(sourceDataList: List<FilterTreeItem>, defaultGroupName: String): Map<String, List<FilterTreeItem>> {
        return LinkedHashMap<String, MutableList<FilterTreeItem>>().also { map ->
            sourceDataList.forEach { item ->
                map.getOrPut(item.groupName) { mutableListOf() }.add(item)
            }
        }
    }

    protected open fun createGroupSection(
        title: String,
        inflater: LayoutInflater,
        groupItems: List<FilterTreeItem>,
        startingState: Map<String, Boolean>,
        config: FilterConfig
    ): View? =
        inflater.inflate(R.layout.filter_tree_group, null, false)?.also { view: View ->
            view.findViewById<TextView>(R.id.tv_title).also { header: TextView? ->
                header?.text = title
                header?.contentDescription = title
                header?.setTextColor(theme.getOutlineColor())
                header?.setBackgroundColor(theme.getSurfaceColor())
            }

            view.findViewById<LinearLayout>(R.id.ll_check_list).also {
                for (item in groupItems) {
                    val child = if (item.children.isEmpty()) createItemView(item, inflater, it)
                    else createGroupView(item, startingState[item.id] ?: false, config)
                    it.addView(child)
                }
            }
        }

    /**
     * Inflates one checkable row for a leaf item and registers it in checkMap under the item's id.
     */
    protected open fun createItemView(treeItem: FilterTreeItem, inflater: LayoutInflater, layout: ViewGroup): View? =
        inflater.inflate(R.layout.filter_tree_check_item, layout, false)?.also { view: View ->
            val checkedTextView: CheckedTextView =
                view.findViewById<CheckedTextView>(R.id.ctv_filter_item).apply {
                    with(theme) {
                        checkMarkDrawable = getIndicatorDrawable(context)

                        text = treeItem.name
                        contentDescription = treeItem.name
                        setTextColor(theme.getAccentColor())
                        CustomFontManager.getInstance(context).applyCustomFont(this@apply)
                        // Sets the accessibility description from the row's initial checked state.
                        this@apply.setContentDescriptionWithName(isChecked, treeItem.name)

                    }
                }
            // The toggle runs before publishing, so the emitted ids already include this row's new
            // state. The description is then updated to match.
            RxView.clicks(view).subscribe {
                checkedTextView.toggle()
                publishSelection()
                checkedTextView.setContentDescriptionWithName(checkedTextView.isChecked, treeItem.name)
            }
            checkMap[treeItem.id] = checkedTextView
        }

    protected open fun publishSelection() {
        // Emits the ids of all checked entries, leaf rows and chips alike, in checkMap insertion
        // order.
        selectionChangedSubject.onNext(checkMap.filterValues { it.isChecked }.keys.toList())
    }

}
