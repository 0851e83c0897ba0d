/*
 * Builds one chip per filter item and reports every user or code change to a chip's checked state
 * as an (id, checked) pair on a single stream. addChip gets a chip from createChip, styles it from
 * the optional theme, keeps it in a list and pipes its checked changes into the shared subject.
 * setAllChecked, checkedCount and isAllChecked all work on that same list. theme only affects
 * chips added after it is set.
 */
package com.pritelor.library.feature.filters.view.widget

import app.utils.setContentDescriptionWithName
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import app.util.CustomFontManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import resources.R
import app.ui.theme.FilterStyle

open class FilterChipGroup(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ChipGroup(context, attrs, defStyleAttr) {

    var theme: FilterStyle? = null

    private val selectionSubject: PublishSubject<Pair<String, Boolean>> = PublishSubject.create()
    val selectionOutput: Observable<Pair<String, Boolean>> = selectionSubject

    private val chips = mutableListOf<Chip>()
    open fun addChip(id: String, name: String): Chip {
        val chip = createChip()

        chip.text = name
        theme?.let {
            chip.setTextColor(it.getRippleTint())
            chip.chipBackgroundColor = it.getIconTint()
            chip.chipStrokeColor = it.getButtonTint()
        }
        // Sets the spoken description for the starting state; the doOnNext below keeps it current
        // on each later change.
        chip.setContentDescriptionWithName(chip.isChecked, name)
        CustomFontManager.getInstance(context).applyCustomFont(chip)
        addView(chip)
        chips.add(chip)

        // checkedChanges emits the chip's current state as soon as it is subscribed, so every
        // addChip pushes an (id, current state) pair at once. Anyone subscribing to
        // selectionOutput later misses these pairs.
        RxCompoundButton.checkedChanges(chip)
            .doOnNext { checked -> chip.setContentDescriptionWithName(checked, name) }
            .map { checked -> id to checked }
            .subscribe(selectionSubject)

        return chip
    }

    protected open fun createChip(): Chip {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(R.layout.view_filter_chip, this, false) as Chip
    }

    open fun setAllChecked(checked: Boolean) {
        chips.forEach {
            it.isChecked = checked
        }
    }

    open val checkedCount: Int
        get() = chips.count { it.isChecked }

    /**
     * With no chips this is true, because 0 == 0.
     */
    open fun isAllChecked() = checkedCount == chips.size
}
