/*
 * A RecyclerView adapter that always reports exactly one row, the header view passed in, so
 * binding has nothing to set.
 */
package match.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class HeaderAdapter(private val headerView: View) :
    RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder>() {

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
        }
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        // Every holder wraps the same headerView instance rather than a freshly inflated view.
        return HeaderViewHolder(
            headerView
        )
    }

    override fun getItemCount(): Int {
        return 1
    }
}
