/*
 * Builds the today greeting as a flow of TodayGreeting values. It combines the part of the day
 * from CurrentTimeFlow, the signed-in User held in a StateFlow, and per-period background images
 * from ImageStore. A new greeting is emitted whenever any source changes. Collecting the flow
 * refreshes the user and registers this object on EventBus on the main thread. While collection
 * lasts, the @Subscribe handlers push login, logout and profile changes into the user state, and
 * the object is unregistered when collection ends.
 */
package session.today

import app.sync.AttendeeSyncManager
import com.pritelor.library.feature.today.data.ImageAsset
import com.pritelor.library.feature.today.data.TodayImageResponse
import com.squareup.otto.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import app.bus.EventBus
import session.User
import session.UserManager
import today.image.ImageStore

open class TodayGreetingUseCase(
    private val userManager: UserManager,
    private val semantics: SemanticsStrings,
    private val imageStore: ImageStore,
    private val currentTimeFlow: CurrentTimeFlow
) {

    /**
     * Seeded with the session at construction, so combine has a user value at once. Null yields
     * the nameless greeting.
     */
    private val greetingState: MutableStateFlow<User?> = MutableStateFlow(userManager.getSession())
    private val imageAssets= MutableStateFlow<List<ImageAsset>?>(null)

    open fun getGreeting(): Flow<TodayGreeting> {
        // combine waits until all three flows have emitted once, then re-emits on any change.
        // backgroundImage stays null while the image map is still the initial empty one.
        return combine(
            getTimePeriod(),
            greetingState,
            getImageAssets(),
            transform = { timePeriod: TimePeriod, user: User?, images: Map<TimePeriod, List<ImageAsset>> ->
                TodayGreeting(
                    timePeriod = timePeriod,
                    greeting = formatGreeting(timePeriod, user),
                    backgroundImage = images.get(timePeriod)
                )
            }
        ).onStart {
            // Rereads the session, because logins or logouts between construction and collection
            // raised no event this object received.
            greetingState.value = userManager.getSession()
            withContext(Dispatchers.Main) { EventBus.register(this@TodayGreetingUseCase) }
        }.onCompletion {
            // onCompletion also runs on cancellation, so a cancelled collector still unregisters
            // the handlers.
            withContext(Dispatchers.Main) { EventBus.unregister(this@TodayGreetingUseCase) }
        }
    }

    protected open fun formatGreeting(timePeriod: TimePeriod, user: User?): String {
        val name = user?.profile?.firstName

        if (name.isNullOrEmpty()) {
            return when (timePeriod) {
                TimePeriod.Morning -> semantics.getMorningGreeting()
                TimePeriod.Afternoon -> semantics.getAfternoonGreeting()
                TimePeriod.Evening -> semantics.getEveningGreeting()
            }
        }

        val textTemplate = when (timePeriod) {
            TimePeriod.Morning -> semantics.getMorningGreetingName()
            TimePeriod.Afternoon -> semantics.getAfternoonGreetingName()
            TimePeriod.Evening -> semantics.getEveningGreetingName()
        }

        // Replaces every occurrence of the token. A template without the token is returned
        // unchanged.
        return textTemplate.replace(
            oldValue = "{:user.name:}",
            newValue = name,
            ignoreCase = false
        )
    }

    protected open fun getImageAssets(): Flow<Map<TimePeriod, List<ImageAsset>>> {
        return imageStore.get().map { result ->
            val stdAssetList: TodayImageResponse.Data? = when (result) {
                is ImageStore.Result.Cached -> result.data
                is ImageStore.Result.Network -> result.data
                is ImageStore.Result.Error -> null
            }

            // An Error result becomes null here and filterNotNull drops it, so the last good map
            // stays in effect.
            stdAssetList?.let { assetList ->

                // Periods without their own images fall back to the default images
                val defaultAssetList: List<ImageAsset> = assetList.defaultImages
                // A null or empty period list falls back to defaultImages. For example, empty
                // morningImages with two default images gives Morning those two.
                val morningList: List<ImageAsset> = assetList.morningImages?.takeIf { it.isNotEmpty() } ?: defaultAssetList
                val afternoonList: List<ImageAsset> = assetList.afternoonImages?.takeIf { it.isNotEmpty() } ?: defaultAssetList
                val eveningList: List<ImageAsset> = assetList.eveningImages?.takeIf { it.isNotEmpty() } ?: defaultAssetList

                return@let mapOf(
                    TimePeriod.Morning to morningList,
                    TimePeriod.Afternoon to afternoonList,
                    TimePeriod.Evening to eveningList
                )
            }
        }.filterNotNull().distinctUntilChanged().onStart {
            // Emitted before the store's first result, so getGreeting's combine can start at once.
            // distinctUntilChanged also drops a Network map equal to the Cached one.
            emit(emptyMap())
        }
    }

    protected open fun getTimePeriod(): Flow<TimePeriod> {
        return currentTimeFlow.flow().mapNotNull { time ->
            when {
                // The bounds are the same time with its hour set, so this checks the hour: 5 to 11
                // is Morning and 12 to 17 is Afternoon. Other hours fall to the else branch, so
                // 04:30 gives Evening. distinctUntilChanged emits only when the period changes.
                time >= time.withHour(5) && time < time.withHour(12) -> TimePeriod.Morning
                time >= time.withHour(12) && time < time.withHour(18) -> TimePeriod.Afternoon
                time < time.withHour(18) && time >= time.withHour(5) -> null
                else -> TimePeriod.Evening
            }
        }.distinctUntilChanged()
    }

    protected fun getGreetingState(): MutableStateFlow<User?> {
        return greetingState
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeSyncManager.UserLoggedInEvent) {
        // All three handlers reread the whole session from UserManager and ignore the event's
        // contents, so each one leaves the same state.
        greetingState.value = userManager.getSession()
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeSyncManager.LogoutCompletedEvent) {
        greetingState.value = userManager.getSession()
    }

    @Subscribe
    fun onAttendeeProfileUpdated(event: AttendeeSyncManager.ProfileChangedEvent) {
        greetingState.value = userManager.getSession()
    }
}
