/*
 * Drives the "more activities" screen. Intents posted through onIntent are handled in order by a
 * loop on Dispatchers.Default. Load marks the journey Loading, collects the activity list for its
 * listId, and then starts reading updated lists from activityDetailsViewChannel. A status change
 * calls the update use case and rebuilds the journey from the state the intent carried. All these
 * coroutines write the same uiState, so the last write wins, and activityChangesJob keeps at most
 * one channel reader alive.
 */
package zenritia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.attendee.ActivityListResult
import app.attendee.Journey
import app.attendee.JourneyActivity
import app.zenritia.JourneyMoreIntent
import attendee.journey.JourneyStatusUseCase
import attendee.journey.UpdateActivityStatusUseCase
import attendee.snackbar.JourneyMoreSnackBarData
import attendee.snackbar.toMoreSnackBarData
import discover.deeplink.JourneyMoreData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import recommendation.model.LoadState
import recommendation.model.stateOf

open class JourneyMoreViewModel(
    private val getAllJourneyActivitiesUseCase: JourneyStatusUseCase,
    private val updateJourneyActivityStatusUseCase: UpdateActivityStatusUseCase,
    private val activityDetailsViewChannel: ReceiveChannel<List<JourneyActivity>>
) : ViewModel() {

    private val uiState = MutableStateFlow(JourneyMoreUiState(JourneyUiState()))
    val state: StateFlow<JourneyMoreUiState> = uiState.asStateFlow()

    /**
     * Holds the snackbar data of the last successful status change, and stays null until there is
     * one.
     */
    private val pendingSheet = MutableStateFlow<JourneyMoreSnackBarData?>(null)
    val pendingSheetFlow: StateFlow<JourneyMoreSnackBarData?> =
        pendingSheet.asStateFlow()

    private val intents = Channel<JourneyMoreIntent>(Channel.UNLIMITED)

    /**
     * The single reader of activityDetailsViewChannel. It is cancelled when a new load starts and
     * replaced on every Loaded emission.
     */
    private var activityChangesJob: Job? = null

    init {
        // Dispatches every intent posted through onIntent
        viewModelScope.launch(Dispatchers.Default) {
            // Intents are queued in a channel, so each posted intent is handled once, in order.
            for (intent in intents) {
                when (intent) {
                    is JourneyMoreIntent.Load ->
                        load(intent.journeyMore)

                    is JourneyMoreIntent.ChangeActivityStatusIntent ->
                        updateActivityStatus(intent)
                }
            }
        }
    }

    /**
     * Open so subclasses can change how a load is started; the default runs it on viewModelScope.
     */
    protected open fun load(journeyMore: JourneyMoreData) {
        viewModelScope.launch { loadJourney(journeyMore) }
    }

    private fun loadJourney(journeyMore: JourneyMoreData) {
        // The old channel reader is stopped first so it cannot overwrite the journey being loaded.
        // A list collection started by an earlier load is not cancelled and keeps writing uiState.
        activityChangesJob?.cancel()
        val current = uiState.value.journey
        // Fields not named here, such as showMoreInfo and maxVisibleCount, carry over from the
        // previous journey; for example, a true showMoreInfo stays true through the reload.
        val newState = current.copy(
            id = journeyMore.id,
            title = journeyMore.title,
            currentState = LoadState.Loading,
            listId = journeyMore.listId
        )
        uiState.value = uiState.value.copy(journey = newState)

        viewModelScope.launch {
            // Idle emissions leave the Loading state as it is.
            getAllJourneyActivitiesUseCase.invoke(id = journeyMore.listId).collect {
                when (it) {
                    is ActivityListResult.ActivityListIdle -> {}
                    is ActivityListResult.ActivityListLoaded -> {
                        val list = it.activityList
                        // The state is built from newState, not from the current uiState, so a
                        // status-change result written in the meantime is replaced by this list.
                        uiState.value = uiState.value.copy(
                            journey =
                                newState.copy(
                                    currentState = list.stateOf(),
                                    journeyActivities = list
                                )
                        )
                        // Called on every Loaded emission; each call replaces the previous reader
                        // of the same channel, and the reader uses the journey snapshot it was given.
                        collectActivityChanges(uiState.value.journey)
                    }

                    is ActivityListResult.ActivityListError -> {
                        // A failed load shows an empty list with the Empty state rather than an
                        // error state.
                        uiState.value = uiState.value.copy(
                            journey = newState.copy(
                                currentState = LoadState.Empty,
                                journeyActivities = emptyList()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Each received list is applied to the journey snapshot passed in, so fields such as
     * showMoreInfo go back to the snapshot's values, even if a later status change had altered
     * them.
     */
    private fun collectActivityChanges(journey: JourneyUiState) {
        activityChangesJob?.cancel()
        activityChangesJob = viewModelScope.launch {
            // Runs until the channel is closed or the scope is cancelled; each list received
            // replaces the shown activities and recomputes the load state.
            for (data in activityDetailsViewChannel) {
                uiState.value = uiState.value.copy(
                    journey = journey.copy(
                        currentState = data.stateOf(),
                        journeyActivities = data
                    )
                )
            }
        }
    }

    /**
     * No intent is ever dropped, because the channel is unlimited.
     */
    fun onIntent(intent: JourneyMoreIntent) {
        // The write happens in a coroutine, so the intent is not yet visible to the collector when
        // this returns.
        viewModelScope.launch { intents.send(intent) }
    }

    private fun setPendingSheet(snackBarData: JourneyMoreSnackBarData) {
        pendingSheet.value = snackBarData
    }

    /**
     * The list id comes from the state carried by the intent, not from the current uiState, so a
     * load started after the intent still updates the list the intent saw.
     */
    private fun updateActivityStatus(intent: JourneyMoreIntent.ChangeActivityStatusIntent) {
        viewModelScope.launch {
            updateJourneyActivityStatusUseCase.invoke(
                journey = Journey(id = intent.activityId, status = intent.activityStatus),
                id = intent.journeyMoreUiState.journey.listId
            ).collect { activityListResult ->
                when (activityListResult) {
                    is ActivityListResult.ActivityListError -> {
                        // Built from the state carried by the intent, not the current uiState, so
                        // changes made after the intent was sent are overwritten.
                        val journey =
                            intent.journeyMoreUiState.journey.copy(
                                currentState = LoadState.Empty,
                                showMoreInfo = false,
                                journeyActivities = emptyList()
                            )
                        // On error, showMoreInfo is forced to false and the list is emptied,
                        // whatever the intent's state held.
                        uiState.value =
                            uiState.value.copy(journey = journey)
                    }

                    is ActivityListResult.ActivityListIdle -> {}
                    is ActivityListResult.ActivityListLoaded -> {
                        // Set before the state update, so the snackbar data is published even if
                        // that update is later replaced.
                        setPendingSheet(intent.toMoreSnackBarData())
                        val list: List<JourneyActivity> = activityListResult.activityList
                        // showMoreInfo follows shouldShowViewAll from the result, and the load
                        // state is recomputed from the returned list.
                        val journey =
                            intent.journeyMoreUiState.journey.copy(
                                currentState = list.stateOf(),
                                showMoreInfo = activityListResult.shouldShowViewAll,
                                journeyActivities = list
                            )
                        uiState.value =
                            uiState.value.copy(journey = journey)
                    }
                }
            }
        }
    }
}
