/*
 * Drives the activity details screen. Intents from onIntent pass through an unbounded channel to a
 * collector on Dispatchers.Default, which either starts a load or starts a status change. A load
 * collects the ActivityStatusQuery flow into detailsState. A status change collects the update use
 * case, publishes snackbar data on activityDetailsFlow, replaces the shown activity and sends the
 * updated list on journeyMoreChannel. All coroutines run in viewModelScope and end when the
 * ViewModel is cleared.
 */
package zenritia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.attendee.ActivityListResult
import app.attendee.JourneyActivity
import app.attendee.Journey
import app.attendee.JourneyResult
import app.zenritia.JourneyActivityDetailsIntent
import attendee.journey.ActivityStatusQuery
import attendee.journey.UpdateActivityStatusUseCase
import attendee.snackbar.JourneyDetailsSnackBarData
import attendee.snackbar.toDetailsSnackBarData
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * journeyMoreChannel is only ever sent to here. Whether a send suspends depends on the channel's
 * capacity and its receiver.
 */
open class JourneyActivityDetailsViewModel(
    private val getJourneyActivityUseCase: ActivityStatusQuery,
    private val updateActivityStatus: UpdateActivityStatusUseCase,
    private val journeyMoreChannel: SendChannel<List<JourneyActivity>>
) : ViewModel() {

    /**
     * Starts in Loading so the screen shows progress before the first result.
     */
    private val detailsState = MutableStateFlow(JourneyActivityDetailsUiState(DetailViewState.Loading))
    private val detailsStateFlow = detailsState.asStateFlow()

    /**
     * Stays null until the first successful status change. As a StateFlow, it emits nothing when
     * given data equal to the value it already holds.
     */
    private val intentState = MutableStateFlow<JourneyDetailsSnackBarData?>(null)
    private val intentStateFlow = intentState.asStateFlow()

    /**
     * Intents pass through a buffered channel, so every intent is delivered in order, including
     * one equal to the previous intent.
     */
    private val intentStateFlowSource = Channel<JourneyActivityDetailsIntent?>(Channel.UNLIMITED)

    val activityDetailsFlow: StateFlow<JourneyDetailsSnackBarData?> get() = intentStateFlow
    val detailsUiStateFlow: StateFlow<JourneyActivityDetailsUiState> get() = detailsStateFlow

    init {
        // The collector starts once, at construction, and runs until viewModelScope is cancelled.
        // filterNotNull drops the null entries the channel's element type allows.
        viewModelScope.launch(Dispatchers.Default) {
            intentStateFlowSource
                .receiveAsFlow()
                .filterNotNull()
                .collect(IntentCollector())
        }
    }

    /**
     * Open so subclasses can change how loading starts; the base version only delegates to
     * fetchActivityDetails.
     */
    protected open fun loadActivity(activityId: String) {
        viewModelScope.launch {
            fetchActivityDetails(activityId)
        }
    }

    fun onIntent(intent: JourneyActivityDetailsIntent) {
        viewModelScope.launch {
            // Only sends the intent; the collector started in init does the work.
            intentStateFlowSource.send(intent)
        }
    }

    /**
     * Every call starts a new collection, and an earlier one is not cancelled, so two loads in a
     * row can both keep writing detailsState.
     */
    private fun fetchActivityDetails(activityId: String) {
        viewModelScope.launch {
            getJourneyActivityUseCase(activityId)
                .collect(ActivityDetailsCollector())
        }
    }

    /**
     * A null listId is passed on as an empty string.
     */
    private fun updateStatus(intent: JourneyActivityDetailsIntent.ChangeActivityStatusIntent) {
        viewModelScope.launch {
            val event = Journey(
                id = intent.activityId,
                status = intent.activityStatus
            )
            // Each status change starts its own collection, so overlapping changes may finish in
            // any order.
            updateActivityStatus(event, intent.listId ?: "")
                .collect(StatusUpdateCollector(intent))
        }
    }

    private suspend fun emitMoreActivitiesSuspend(list: List<JourneyActivity>) {
        journeyMoreChannel.send(list)
    }

    /**
     * Writes only the snackbar data seen through activityDetailsFlow; detailsState is not touched.
     */
    private fun setViewState(status: JourneyDetailsSnackBarData) {
        intentState.value = status
    }

    private inner class IntentCollector : FlowCollector<JourneyActivityDetailsIntent> {
        /**
         * emit returns as soon as the load or update has been launched, so the next intent is
         * handled without waiting for the previous one to finish.
         */
        override suspend fun emit(value: JourneyActivityDetailsIntent) {
            when (value) {
                is JourneyActivityDetailsIntent.Load -> {
                    loadActivity(value.activityId)
                }
                is JourneyActivityDetailsIntent.ChangeActivityStatusIntent -> {
                    updateStatus(value)
                }
            }
        }
    }

    private inner class ActivityDetailsCollector : FlowCollector<JourneyResult> {
        override suspend fun emit(value: JourneyResult) {
            when (value) {
                is JourneyResult.ActivityResult -> {
                    val activity = value.activity
                    // The copy keeps fields not named here, so the activity last shown stays in
                    // place when the view state changes.
                    detailsState.value = detailsState.value.copy(
                        detailViewState = DetailViewState.Data,
                        journeyActivity = activity,
                    )
                }
                is JourneyResult.JourneyError -> {
                    // Errors keep the activity last loaded while the view state switches to Empty.
                    detailsState.value = detailsState.value.copy(
                        detailViewState = DetailViewState.Empty,
                    )
                }
                is JourneyResult.JourneyIdle -> {
                    // Idle is handled like an error: the view state becomes Empty and the activity
                    // already shown is kept.
                    detailsState.value = detailsState.value.copy(
                        detailViewState = DetailViewState.Empty,
                    )
                }
            }
        }
    }

    private inner class StatusUpdateCollector(
        private val intent: JourneyActivityDetailsIntent.ChangeActivityStatusIntent
    ) : FlowCollector<ActivityListResult> {
        /**
         * Only Loaded results act; any other result shows no snackbar and leaves detailsState as
         * it is.
         */
        override suspend fun emit(value: ActivityListResult) {
            when (value) {
                is ActivityListResult.ActivityListLoaded -> {
                    // The snackbar is emitted before the activity is looked up, so it shows even
                    // when the list lacks this activity.
                    setViewState(intent.toDetailsSnackBarData())
                    val updateActivities = value.activityList
                    // If the activity is not in the updated list, the details state becomes null
                    // while the view state stays Data.
                    val selectedActivity = updateActivities.firstOrNull { it.id == intent.activityId }
                    // Only journeyActivity is replaced, so a view state of Loading or Empty set by
                    // a load stays as it was.
                    detailsState.value = detailsState.value.copy(
                        journeyActivity = selectedActivity
                    )
                    // Forwards the whole updated list so other screens can refresh; this suspends
                    // until the emitter accepts it.
                    emitMoreActivitiesSuspend(updateActivities)
                }
                else -> Unit
            }
        }
    }
}
