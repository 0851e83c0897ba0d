/*
 * Each action is a reducer step that turns the previous SurveyViewState into the next one. Most
 * actions ignore the previous state and build a fresh one, so every field they leave unset returns
 * to its default. For example, Loading also empties the item list and clears any error. Only
 * AnswerChanged and SubmitAnswer read the previous items, copying the list and replacing entries
 * in place.
 */
package survey7

import app.survey3.SurveyMapper
import survey6.ButtonItem
import survey6.SurveyAnswer
import survey6.SurveyItem

sealed class SurveyAction {

    abstract fun reduce(previousState: SurveyViewState): SurveyViewState

    class Loading : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(loading = true)
        }
    }

    class LoggedIn : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(login = true)
        }
    }

    class Failed(private val reason: Throwable) : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(error = reason)
        }
    }

    class Cleared : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(data = emptyList())
        }
    }

    class DataLoaded(private val data: List<SurveyItem>) : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(data = data)
        }
    }

    class AnswerChanged(
        private val answer: SurveyAnswer<*>,
        private val transformer: SurveyMapper
    ) : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            // Items for which the transformer returns null stay as they were. A non-null result
            // replaces the item at the same index, so the order and size of the list never change.
            val data = previousState.data.toMutableList()
            previousState.data.forEachIndexed { index, item ->
                transformer.updateItemAnswer(item, answer)?.let { data[index] = it }
            }

            return SurveyViewState(data = data)
        }
    }

    class SubmitAnswer(
        private val submit: ButtonItem
    ) : SurveyAction() {

        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            val data = previousState.data.toMutableList()
            previousState.data.forEachIndexed { index, item ->
                if (item is ButtonItem) {
                    // A button matches only when both its id and its linkedObjects equal the
                    // submitted button's. Every match is replaced: with two buttons of id 4 and
                    // equal linkedObjects, both become the submitted button.
                    if (item.id == submit.id
                        && item.linkedObjects == submit.linkedObjects) {
                        data[index] = submit
                    }
                }
            }

            // submitSuccess is set to true even when no item matched.
            return SurveyViewState(data = data, submitSuccess = true)
        }
    }
}
