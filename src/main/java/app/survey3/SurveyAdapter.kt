/*
 * Shows a list of survey items in a RecyclerView and turns user input on those rows into two
 * outgoing streams. Each item class maps to an integer view type, which picks the layout and view
 * holder to create. Question holders return an answer stream from bind that is forwarded to
 * answerSubject, and the button holder's stream is forwarded to submitSubject; callers read these
 * through answerIntents and submitIntents. Each binding's subscription is stored both in the row
 * view's tag and in a shared composite, and it is disposed when the row is recycled or when
 * dispose runs. submitList computes a diff off the main thread, then swaps the list and dispatches
 * the diff on the main thread; DiffCallback passes the new item as a payload so a changed question
 * updates in place.
 */
package app.survey3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.res.SurveyLayoutIds
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import survey6.ButtonItem
import survey6.ChoiceQuestionItem
import survey6.RadioItem
import survey6.SliderItem
import survey6.SurveyAnswer
import survey6.SurveyItem
import survey6.SurveyMultiSelectQuestionViewModel as SurveyMultiSelectQuestion
import survey6.SurveyQuestion
import survey6.TextQuestionItem
import survey6.TitleItem
import survey.view.ButtonViewHolder
import survey.view.ChoiceQuestionViewHolder
import survey.view.MultiSelectViewHolder
import survey.view.SimpleTextViewHolder
import survey.view.SingleSelectViewHolder
import survey.view.SliderViewHolder
import survey.view.SurveyViewHolder
import survey.view.TextQuestionViewHolder

class SurveyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Replaced only inside submitList's main-thread callback, just before the diff is dispatched,
     * so getItemCount and positions always agree with what DiffUtil reports.
     */
    private var items: List<SurveyItem> = ArrayList()

    /**
     * The pending diff from the latest submitList. It is disposed on the next call, so a slower,
     * older diff cannot overwrite a newer list.
     */
    private var diffDisposable: Disposable? = null

    /**
     * Hot subjects: a subscriber attached after an emission does not receive it.
     */
    private val answerSubject: io.reactivex.subjects.PublishSubject<SurveyAnswer<*>> = io.reactivex.subjects.PublishSubject.create()
    private val submitSubject: io.reactivex.subjects.PublishSubject<ButtonItem> = io.reactivex.subjects.PublishSubject.create()

    /**
     * Holds every binding subscription so that dispose can end all of them, including those of
     * rows that were never recycled.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Serves every question holder through one generic method. The holder of `in T` accepts the
     * concrete item type, and the answers it emits are moved to the computation scheduler before
     * reaching answerSubject.
     */
    private fun <T : SurveyQuestion<*, *>> bindAnswer(
        holder: SurveyViewHolder<in T>,
        item: T
    ) {
        val disposable = holder
            .bind(item)
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            .subscribe { answer -> answerSubject.onNext(answer) }

        // The tag lets disposeBinding find this row's subscription when RecyclerView recycles the
        // view.
        holder.itemView.tag = disposable

        disposables.add(disposable)
    }

    /**
     * Works the same way as bindAnswer for the submit button, feeding submitSubject instead.
     */
    private fun bindSubmit(
        holder: ButtonViewHolder,
        item: ButtonItem
    ) {
        val disposable = holder
            .bind(item)
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            .subscribe { answer -> submitSubject.onNext(answer) }

        holder.itemView.tag = disposable

        disposables.add(disposable)
    }

    /**
     * The `is Disposable` check skips rows whose tag holds no subscription, such as title rows.
     * After disposing, delete drops the subscription from the composite so it does not accumulate
     * there.
     */
    private fun disposeBinding(holder: RecyclerView.ViewHolder?) {
        val tag = holder?.itemView?.tag
        if (tag is Disposable) {
            tag.dispose()
            disposables.delete(tag)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        disposeBinding(holder)
    }

    /**
     * If this is called twice in quick succession, the first diff is disposed and only the second
     * list is applied. The old list is captured when the callback is built, before the background
     * work starts.
     */
    fun submitList(newItems: List<SurveyItem>) {
        diffDisposable?.dispose()
        diffDisposable = Single
            .just(
                DiffCallback(
                    oldList = items,
                    newList = newItems
                )
            )
            .map { callback ->
                DiffUtil.calculateDiff(callback)
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BiConsumer { diffResult, _ ->
                items = newItems
                // This issues the notifyItem calls. A changed item arrives with its new value as a
                // payload and is handled by the three-argument onBindViewHolder.
                diffResult.dispatchUpdatesTo(this)
            })
    }

    /**
     * The integers here must match the branches in onCreateViewHolder. Checks run in the order
     * written, and the first matching class wins.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is TitleItem -> 0
            is TextQuestionItem -> 2
            is ButtonItem -> 7
            is RadioItem -> 3
            is SurveyMultiSelectQuestion -> 4
            is SliderItem -> 5
            is ChoiceQuestionItem -> 6
            else -> -1
        }
    }

    /**
     * The holder's class picks the cast. Title rows are bound directly without a subscription, so
     * there is nothing to dispose for them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SimpleTextViewHolder -> {
                holder.bind(items[position] as TitleItem)
            }
            is TextQuestionViewHolder -> {
                bindAnswer(holder, items[position] as TextQuestionItem)
            }
            is SingleSelectViewHolder -> {
                bindAnswer(holder, items[position] as RadioItem)
            }
            is MultiSelectViewHolder -> {
                bindAnswer(holder, items[position] as SurveyMultiSelectQuestion)
            }
            is SliderViewHolder -> {
                bindAnswer(holder, items[position] as SliderItem)
            }
            is ChoiceQuestionViewHolder -> {
                bindAnswer(holder, items[position] as ChoiceQuestionItem)
            }
            is ButtonViewHolder -> {
                bindSubmit(holder, items[position] as ButtonItem)
            }
        }
    }

    /**
     * An in-place update happens only when there is exactly one payload and it is a question. A
     * list with two merged payloads, or a non-question payload, falls through to super, which
     * rebinds the whole row through the two-argument onBindViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.size == 1) {
            val answer = payloads[0]
            if (answer is SurveyQuestion<*, *>) {
                when (holder) {
                    is TextQuestionViewHolder -> {
                        holder.updateAnswer((answer as TextQuestionItem))
                    }
                    is SingleSelectViewHolder -> {
                        holder.updateAnswer((answer as RadioItem))
                    }
                    is MultiSelectViewHolder -> {
                        holder.updateAnswer((answer as SurveyMultiSelectQuestion))
                    }
                    is SliderViewHolder -> {
                        holder.updateAnswer((answer as SliderItem))
                    }
                    is ChoiceQuestionViewHolder -> {
                        holder.updateAnswer((answer as ChoiceQuestionItem))
                    }
                    else -> super.onBindViewHolder(holder, position, payloads)
                }
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Inflating with attachToRoot false lets RecyclerView attach the view itself while the
     * parent's layout params still apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> SimpleTextViewHolder(
                itemView = inflater
                    .inflate(
                        SurveyLayoutIds.title,
                        parent,
                        false
                    )
            )
            2 -> TextQuestionViewHolder(
                itemView = inflater
                    .inflate(
                        SurveyLayoutIds.textQuestion,
                        parent,
                        false
                    )
            )
            3 -> SingleSelectViewHolder(
                itemView = inflater
                    .inflate(
                        SurveyLayoutIds.singleSelect,
                        parent,
                        false
                    )
            )
            4 -> MultiSelectViewHolder(
                itemView = inflater
                    .inflate(
                        SurveyLayoutIds.multiSelect,
                        parent, 
                        false
                    )
            )
            5 -> SliderViewHolder(
                itemView = inflater
                    .inflate(
                        SurveyLayoutIds.slider,
                        parent,
                        false
                    )
            )
            6 -> ChoiceQuestionViewHolder(
                itemView = inflater
                    .inflate(
                        SurveyLayoutIds.choiceQuestion,
                        parent, 
                        false
                    ))
            7 -> ButtonViewHolder(
                itemView = inflater
                    .inflate(
                        SurveyLayoutIds.button,
                        parent,
                        false
                    )
            )
            else -> null
        } as RecyclerView.ViewHolder
    }

    /**
     * Typed as Observable so callers can subscribe but cannot push into the subject.
     */
    fun answerIntents(): Observable<SurveyAnswer<*>> {
        return answerSubject
    }

    fun submitIntents(): Observable<ButtonItem> {
        return submitSubject
    }

    /**
     * clear disposes every current binding but leaves the composite usable, so rows bound later
     * are still tracked.
     */
    fun dispose() {
        disposables.clear()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Question items match on id, so an edited answer counts as a change to the same row rather
     * than a removal plus an insertion. Other items match on equality.
     */
    private class DiffCallback(
        private val oldList: List<SurveyItem>,
        private val newList: List<SurveyItem>
    ) : androidx.recyclerview.widget.DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            return when {
                oldItem is SurveyQuestion<*, *> && newItem is SurveyQuestion<*, *> -> {
                    oldItem.id == newItem.id
                }
                else -> oldItem == newItem
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            return oldItem == newItem
        }

        /**
         * DiffUtil calls this only for items that are the same but whose contents differ. It
         * returns the new item, which the payload bind casts to the matching question type.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return newList[newItemPosition]
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }
    }
}
