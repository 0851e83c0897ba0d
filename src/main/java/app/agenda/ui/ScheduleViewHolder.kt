/*
 * Lets holders take diff payloads; by default it just calls bind.
 */
package app.agenda.ui

import android.view.View
import ui.base.ItemViewHolder

abstract class ScheduleViewHolder<VM>(itemView: View): ItemViewHolder<VM>(itemView) {

    open fun bindWithPayloads(o: VM, payloads: List<Any>) {
        bind(o)
    }
}
