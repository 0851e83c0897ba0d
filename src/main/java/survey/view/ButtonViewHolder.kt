package survey.view

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import survey6.ButtonItem
import io.reactivex.Observable as r_2

class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val button: Button = itemView.findViewById(R.id.survey_button)
    private lateinit var item: ButtonItem

    /**
     * Each click emits the item most recently bound, not the one bound when subscribing.
     */
    fun bind(viewModel: ButtonItem): r_2<ButtonItem> {
        this.item = viewModel
        button.text = viewModel.text
        return fs.a_2.a(button)
            .f0(ds.a_2.v)
            .f0 { resolveItem(it) }
            .G0(jx.a_2.a())
    }

    /**
     * Reads the field on every click, so rebinding the holder changes what later clicks emit.
     */
    private fun resolveItem(unit: Unit): ButtonItem = item
}
