/*
 * Fills the first state view of an EmptyView with an optional image, title, message and button,
 * hiding each absent part with GONE so the layout collapses, then selects that state and shows the
 * view.
 */
package app.emptyview

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.selbero.azimov.view.emptyview.EmptyView

fun EmptyView.bindEmptyView(drawable: Drawable?, title: String?, message: String?, buttonText: String?, listener: View.OnClickListener?) {

    // Without a state view at index 0 nothing changes, including state and visibility.
    val layout = this.getStateView(0) ?: return

    // These casts throw unless the layout holds these ids with these view types.
    val imageView = layout.findViewById<View>(R.id.image) as ImageView
    val titleTextView = layout.findViewById<View>(R.id.title) as TextView
    val messageTextView = layout.findViewById<View>(R.id.message) as TextView
    val button = layout.findViewById<View>(R.id.button) as Button

    val hasDrawable = (drawable != null)
    if (hasDrawable) {
        imageView.setImageDrawable(drawable)
        imageView.visibility = View.VISIBLE
    } else {
        imageView.visibility = View.GONE
    }

    // TextUtils.isEmpty treats null and "" the same, so either hides the title.
    val hasTitle = !TextUtils.isEmpty(title)
    if (hasTitle) {
        titleTextView.text = title
        titleTextView.visibility = View.VISIBLE
    } else {
        titleTextView.visibility = View.GONE
    }

    val hasMessage = !TextUtils.isEmpty(message)
    if (hasMessage) {
        messageTextView.text = message
        messageTextView.visibility = View.VISIBLE
    } else {
        messageTextView.visibility = View.GONE
    }

    val hasButton = !TextUtils.isEmpty(buttonText)
    if (hasButton) {
        button.text = buttonText
        button.visibility = View.VISIBLE
        // The listener is set only for a shown button; a null listener clears any earlier one.
        button.setOnClickListener(listener)
    } else {
        button.visibility = View.GONE
    }

    this.state = 0
    this.visibility = View.VISIBLE
}
