/*
 * Base for survey question view holders: bind shows a question of type T and returns a stream of
 * the answers the user produces for it.
 */
package survey.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import survey6.SurveyAnswer
import survey6.SurveyQuestion
import io.reactivex.Observable

abstract class SurveyViewHolder<T: SurveyQuestion<*, *>>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T): Observable<SurveyAnswer<*>>
}
