/*
 * Joins the local interests source, delegated through `by`, with the remote InterestsApi, and
 * republishes interest changes as an Rx stream. Successful local writes and favorite changes taken
 * from the event bus both go into one shared flow, which interestsStream exposes. Bus collection
 * starts in init on the given scope and runs as long as that scope does.
 */
package app.interests2

import analytics.ObserverGroup
import events.AppEvent
import events.EventApi
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.rx2.asObservable

class InterestsRepository(
        private val interestsApi: InterestsApi,
        private val interestsSource: InterestsSource,
        private val coroutineScope: CoroutineScope,
        private val eventBus: EventApi
) : InterestsSource by interestsSource, InterestsApi {

  /**
   * Shared so every collector of interestsStream gets each interest.
   */
  private val interestChannel = MutableSharedFlow<Interest>()

  init {
    coroutineScope.launch {
      eventBus.events
          .filter { it is AppEvent.FavChange }
          .collect { appEvent -> onFavoriteChange((appEvent as AppEvent.FavChange).favChange) }
    }
  }

  override suspend fun updateInterest(interest: Interest): Boolean {
    return interestsApi.updateInterest(interest)
  }

  override suspend fun setInterest(interest: Interest): Boolean {
    // Only a true result triggers an emission; emit runs in a launched coroutine, so the caller
    // does not wait on collectors.
    val result = interestsSource.setInterest(interest)

    if (result) {
      coroutineScope.launch {
        interestChannel.emit(interest)
      }
    }

    return result
  }

  /**
   * The shared flow has no replay, so subscribers see only interests emitted after they subscribe,
   * and emissions with no subscriber are lost.
   */
  fun interestsStream(): Observable<Interest> {
    return interestChannel.asObservable()
  }

  fun onFavoriteChange(favoriteChange: ObserverGroup) {
    coroutineScope.launch {
      favoriteChange.entries
          .mapNotNull {
            // Any entry for which fetchInterest returns null is dropped by mapNotNull before
            // emitting.
            val name = interestsSource.getObjectName(it.target.serial)
            val identifier = it.target.toObjectIdentifier(name)
            interestsSource.fetchInterest(identifier)
          }
          .forEach { interestChannel.emit(it) }
    }
  }
}
