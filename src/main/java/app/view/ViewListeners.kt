/*
 * View extensions that store a ListenerHolder and a Boolean flag in the view's keyed tags. Adding
 * or removing a listener first creates and attaches a holder when none exists. Flag checks can
 * walk up the parent chain.
 */
package app.view

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewParent
import androidx.core.view.ancestors

private val listenerTagKey: Int = ResourceIds.resourceIdFirst;

private val flagTagKey: Int = ResourceIds.resourceIdSecond;

private fun obtainHolder(view: View): ListenerHolder {
    var holder: ListenerHolder? = view.getTag(listenerTagKey) as ListenerHolder?;
    if(holder == null) {
        holder = ListenerHolder();
        view.setTag(listenerTagKey, holder);
    }
    return holder;
}

// True when any ancestor of this view is flagged.
fun View.hasFlaggedParent(): Boolean {
    val parents: Sequence<ViewParent> = ancestors;
    for(parent in parents) {
        // Parents that are not Views, such as the view root, are skipped.
        if(parent is View) {
            if(parent.isFlagged()) return true;
        }
    }
    return false;
}

@SuppressLint("ExecutorRegistration")
fun View.addListener(listener: ViewListener) {
    obtainHolder(this).add(listener);
}

fun View.isFlagged(): Boolean {
    // A tag that is missing or not a Boolean counts as unflagged.
    return getTag(flagTagKey) as? Boolean ?: false;
}

@SuppressLint("ExecutorRegistration")
fun View.removeListener(listener: ViewListener) {
    obtainHolder(this).remove(listener);
}
