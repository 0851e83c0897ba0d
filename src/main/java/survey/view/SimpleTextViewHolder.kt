/*
 * Holder for a title-only row that sets the text and its color from a TitleItem.
 */
package survey.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import survey6.TitleItem

class SimpleTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.text)

    fun bind(item: TitleItem) {
        titleView.text = item.title
        titleView.setTextColor(item.titleColor)
    }
}
