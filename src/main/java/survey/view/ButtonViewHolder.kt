/*
 * Shows a ButtonItem's text and returns a stream that emits the bound item on each click, observed
 * on the main thread.
 */
package survey.view

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import survey6.ButtonItem
import io.reactivex.Observable

class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val button: Button = itemView.findViewById(R.id.survey_button)
    private lateinit var item: ButtonItem

    fun bind(viewModel: ButtonItem): Observable<ButtonItem> {
        this.item = viewModel
        button.text = viewModel.text
        return com.jakewharton.rxbinding2.view.RxView.clicks(button)
            .map { Unit }
            .map { resolveItem(it) }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Reads the field at click time, so if the holder is bound again, streams from the earlier
     * bind also emit the new item.
     */
    private fun resolveItem(unit: Unit): ButtonItem = item
}
