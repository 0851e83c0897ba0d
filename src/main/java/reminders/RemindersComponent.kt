/*
 * Assembles the reminder feature's dependencies: initialize registers the notification channel,
 * and open factory methods build the scheduler, local store, toggler and reminder source, so
 * subclasses can replace any of them. One ReminderRepository is built lazily from
 * createReminderStore and createNotifier and is shared through provideReminderManager. Both of
 * those factories call createClock separately, so the store and the scheduler each get their own
 * ReminderConfig instance unless an override returns a shared one.
 */
package reminders

import android.content.Context
import app.component.AppComponent
import app.reminder.ui.ReminderConfig
import app.reminder.ui.ReminderTimeframeConfig
import app.extensions.getAppComponent2
import app.permission2.NotificationPermissionHelper
import io.reactivex.Observable
import app.reminder.ReminderToggler
import app.reminder2.ReminderSemantics
import app.reminder2.ReminderSemanticsStrings
import app.reminders.AlarmReminderScheduler
import app.reminders.NotificationHelper
import app.reminders.ReminderScheduler
import app.reminders.local.LocalDataReminderSource
import app.reminders.local.ReminderRepository as ReminderStore
import app.data.schema.DatabaseObservable
import io.reactivex.schedulers.Schedulers
import app.session2.ScreenView as AnalyticsComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.reminders.feature.data.local.RemindersDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase
import reminders2.ReminderProvider
import reminders4.ReminderRepository
import java.time.Instant

open class RemindersComponent(private val context: Context, private val product: ProductCore) : AppComponent {

    override fun initialize() {
        val reminderChannelName = context.getString(R.string.reminders_channel_name)
        val reminderChannelDescription = context.getString(R.string.reminders_channel_description)
        // Registers the channel under the fixed id "com.pritelor.reminders" with localized name
        // and description.
        NotificationHelper.createNotificationChannel2(
            context,
            "com.pritelor.reminders",
            reminderChannelName,
            reminderChannelDescription
        )
    }

    open fun createPushMessage(): NotificationPermissionHelper {
        val dialogMessage = context.getString(R.string.reminders_message_push_notification)
        return NotificationPermissionHelper(1300, dialogMessage)
    }

    open fun createNotifier(): ReminderScheduler {
        val clock: ReminderConfig = createClock()
        return AlarmReminderScheduler(
            context,
            clock,
            createDateFormatter(),
            getAppComponent2<AppInfoProvider>(product)
        )
    }

    /**
     * Calling provideReminderManager here forces the lazy repository to be built if it does not
     * exist yet, and that also builds the store and the scheduler.
     */
    open fun createAnalyticsTracker(): ReminderToggler = ReminderToggler(
        provideReminderManager(), getAppComponent2<AnalyticsComponent>(product).eventTracker
    )

    open fun createReminderStore(): ReminderStore {
        // replay(1).refCount() lets concurrent subscribers share one database subscription opened
        // on the io scheduler, and it hands late subscribers the last emitted database. The
        // upstream is dropped once every subscriber unsubscribes and is reopened on the next
        // subscription.
        val database: Observable<SQLiteDatabase> = DatabaseObservable()
            .subscribeOn(Schedulers.io())
            .replay(1)
            .refCount()
        val reminderDao = RemindersDatabase.getDatabase(context).getReminderDao()
        // The time source is a lambda, so Instant.now() is read each time the store invokes it
        // rather than once at construction.
        return LocalDataReminderSource(reminderDao, database, createClock()) {
            Instant.now()
        }
    }

    /**
     * Gets the [reminderManager] instance of [ReminderRepository].
     */
    private val reminderManager: ReminderRepository by lazy {
        // SupervisorJob keeps one failing child coroutine from cancelling the repository's other
        // coroutines. The scope is not cancelled anywhere in this class.
        ReminderRepository(
            localSource = createReminderStore(),
            reminderService = createNotifier(),
            coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        )
    }

    /**
     * Returns the shared [ReminderRepository].
     */
    open fun provideReminderManager(): ReminderRepository = reminderManager

    // Default implementations

    open fun createClock(): ReminderConfig {
        return ReminderTimeframeConfig()
    }

    open fun createDateFormatter(): ReminderSemantics {
        return ReminderSemanticsStrings()
    }

    open fun createReminderSource(): ReminderProvider {
        return ReminderProvider(context, this)
    }
}
