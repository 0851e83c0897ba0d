package app.filter2

import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.core.view.allViews
import app.filter.FilterTreeItem
import filter.FilterStore
import filter2.FilterValue
import com.google.android.material.chip.Chip
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import io.reactivex.subjects.Subject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Filters: the "/filters" route (app.filter2.FeatureComponent), with the schedule's filter id as the
 * schedule's filter menu opens it, shows FilterFragment with the schedule's filters; the session categories
 * of the event database (the seed's Keynote, Workshop, Talk) stand under their top filter ("Conference"), and
 * choosing one counts the sessions it leaves (the one workshop) on the apply button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class FilterJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun theFiltersRouteListsTheCategoriesAndCountsWhatTheChoiceLeaves() {
        val shown = ProgramStart.route("/filters?filter_id=SessionFilters", null)
        val filters = ProgramStart.fragment(shown, FilterFragment::class.java).requireView()

        val workshop = ProgramStart.await { textView(filters, "Workshop") }
        assertTrue(ProgramStart.visibleTexts(shown).containsAll(listOf("Conference", "Keynote", "Talk")))
        // the screen subscribes to the filter's choices on a computation thread: a choice counts once it listens
        ProgramStart.await { listening(workshop).takeIf { it } }
        // the category's row checks it
        (workshop.parent as View).performClick()
        ProgramStart.await { textView(filters, "Show 1 session") }
    }

    @Test
    fun theCategoryTreeBoundAgainShowsAndChoosesOnlyTheNewCategories() {
        val fragment = filters()
        val workshop = ProgramStart.await { textView(fragment.requireView(), "Workshop") }
        (workshop.parent as View).performClick()
        val tree = rebind(fragment, workshop)

        assertEquals(listOf("Seminar"), tree.view.allViews.filterIsInstance<CheckedTextView>().map { it.text.toString() }.toList())
        assertEquals(listOf("90"), choice(tree) { (textView(tree.view, "Seminar")!!.parent as View).performClick() })
    }

    @Test
    fun theVenueChipsBoundAgainShowAndChooseOnlyTheNewCategory() {
        val fragment = filters()
        val halls = ProgramStart.await { chip(fragment.requireView(), "Halls") }
        halls.performClick()
        val chips = rebind(fragment, halls)

        assertEquals(listOf("Seminar"), chips.view.allViews.filterIsInstance<Chip>().map { it.text.toString() }.toList())
        assertEquals(listOf("90"), choice(chips) { chip(chips.view, "Seminar")!!.performClick() })
    }

    /** The category tree and the venue chips bound with no categories hide; bound again with one, each shows again. */
    @Test
    fun theFiltersBoundEmptyThenAgainShowTheNewCategory() {
        val fragment = filters()
        val tree = rebind(fragment, ProgramStart.await { textView(fragment.requireView(), "Workshop") }, emptyList())
        val empty = rebind(fragment, ProgramStart.await { chip(fragment.requireView(), "Halls") }, emptyList())
        assertEquals(View.VISIBLE, rebind(fragment, tree.view).view.visibility)
        assertEquals(View.VISIBLE, rebind(fragment, empty.view).view.visibility)
    }

    /** A filter group reset (as a category link resets its group before it sets its category) forgets every filter stored in it. */
    @Test
    fun aResetFilterGroupForgetsEveryFilterStoredInIt() {
        val values = listOf(FilterValue("VenueCategoryFilter", arrayListOf("90")), FilterValue("SessionCategoryFilter", arrayListOf("2")))
        FilterStore("category_ids=2").apply { publishValues(values) }.reset()
        val defaults = values.map { FilterValue(it.filterName, arrayListOf<String>()) }
        assertEquals(listOf(emptyList<String>(), emptyList()), FilterStore("category_ids=2").observeFilters(defaults).blockingFirst())
    }

    private fun filters() =
        ProgramStart.fragment(ProgramStart.route("/filters?filter_id=SessionFilters", null), FilterFragment::class.java)

    private fun chip(view: View, text: String): Chip? =
        view.allViews.filterIsInstance<Chip>().firstOrNull { it.text.toString() == text }

    /** Binds the filter view that is or holds the view anew, as the screen binds it, with the items (the one category "Seminar", id 90, unless told). */
    private fun rebind(fragment: FilterFragment, view: View, items: List<FilterTreeItem> = listOf(FilterTreeItem("90", "Seminar", "", emptyList()))): FilterView {
        val filter = generateSequence<Any>(view) { (it as View).parent }.first { it is FilterView } as FilterView
        fun <T> own(name: String) = FilterFragment::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(fragment) as T
        filter.bind("Categories", own("getSemantics"), own("getTheme"), items, null, own("getColorScheme"))
        return filter
    }

    /** The last choice that the filter view publishes while the step runs. */
    private fun choice(filter: FilterView, step: () -> Unit): Any {
        val choices = mutableListOf<Any>()
        val listener = filter.selectionOutput.subscribe { choices += it }
        step()
        listener.dispose()
        return choices.last()
    }

    /** Whether the screen listens to the choices of the filter view that holds the view. */
    private fun listening(view: View): Boolean {
        val filter = generateSequence(view.parent) { it.parent }.first { it is FilterView }
        val choices = generateSequence<Class<*>>(filter.javaClass) { it.superclass }
            .firstNotNullOf { type -> type.declaredMethods.firstOrNull { it.name == "getSelectionChangedSubject" } }
            .apply { isAccessible = true }
            .invoke(filter) as Subject<*>
        return choices.hasObservers()
    }

    /** The shown TextView with that text, in the view's tree. */
    private fun textView(view: View, text: String): TextView? =
        view.allViews.filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
}
