package app.interests2

import analytics.ObserverGroup
import events.AppEvent
import events.EventApi as EventBus
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.rx2.asObservable

class InterestsRepository(
        private val interestsApi: InterestsApi,
        private val interestsSource: InterestsSource,
        private val coroutineScope: CoroutineScope,
        private val eventBus: EventBus
) : InterestsSource by interestsSource, InterestsApi {

  /**
   * Buffered so a burst of sends can queue before the stream is collected; each interest goes to
   * one receiver only.
   */
  private val interestChannel = Channel<Interest>(Channel.BUFFERED)

  init {
    // Runs for the life of coroutineScope; only favorite-change events reach onFavoriteChange.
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
    val result = interestsSource.setInterest(interest)

    if (result) {
      // Sent in a separate coroutine so setInterest returns without waiting for buffer space or a
      // receiver.
      coroutineScope.launch {
        interestChannel.send(interest)
      }
    }

    return result
  }

  fun interestsStream(): Observable<Interest> {
    // receiveAsFlow splits items among collectors, so two subscribers each see only part of the
    // interests.
    return interestChannel.receiveAsFlow().asObservable()
  }

  fun onFavoriteChange(favoriteChange: ObserverGroup) {
    coroutineScope.launch {
      favoriteChange.entries
          .mapNotNull {
            val name = interestsSource.getObjectName(it.target.serial)
            val identifier = it.target.toObjectIdentifier(name)
            interestsSource.fetchInterest(identifier)
          }
          .forEach { interestChannel.send(it) }
    }
  }
}
