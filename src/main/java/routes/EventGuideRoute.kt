/*
 * Defines the "/event_guide" route scope, whose single stage leaves the current event and opens
 * either the multi-event picker or the main activity. The stage runs inside Observable.create:
 * when an attendee sync token exists and the config is multi-profile it only shows a logout
 * prompt; otherwise it picks a launch context, may clear cached state and starts the activity.
 * Either way it emits the completed routing context once and then completes.
 */
package routes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.config2.AppConfig
import app.content.CachePrefs
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.routing.EventPipeline
import analytics.Nav
import app.sync.AttendeeSyncManager
import app.ui.DialogFactory
import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import io.reactivex.Observable
import routing.Route
import routing.PipelineStage
import java.lang.ref.WeakReference
import routing.markCompleted

class EventGuideRoute : RouteBase(
    prefix = "/event_guide",
    pipelines = listOf(
        EventPipeline(
            "Event Guide pipeline",
            listOf(
                PipelineStage("Open the Event Guide screen") { routingContext ->

                    Observable.create { emitter ->
                        if (AttendeeSyncManager.getInstance().hasSyncToken() && AppConfig.isAttendeeMultiProfile()) {
                            // No activity is started on this branch, but the context is still
                            // emitted as completed below.
                            DialogFactory.newLogoutPrompt(true)
                        } else {

                            // A missing "currentActivity" key, a value of another type or a
                            // collected referent all give null here.
                            val currentContext = routingContext.data["currentActivity"] as? WeakReference<*>
                            val sacredNavActivity = currentContext?.get() as? Activity

                            val contextToUse: Context
                            val activityToOpen: Class<*>

                            // Without a live activity the main activity is launched from the
                            // Controller context; with one, the multi-event picker is launched
                            // from that activity.
                            when (sacredNavActivity) {
                                null -> {
                                    activityToOpen = Loader.getMainActivityClass()
                                    contextToUse = Controller.getContext()
                                }
                                else -> {
                                    contextToUse = sacredNavActivity
                                    activityToOpen = AppConfig.getMultieventPickerClass()
                                }
                            }

                            val nav = Nav(Uri.parse(routingContext.url.toString()))

                            // Unless the URL's navigation asks to skip cleanup, the cache prefs
                            // are cleared and the current database name is reset to null.
                            if (!nav.skipCleanup()) {
                                CachePrefs.getInstance().clear()

                                getEventBaseApplication().getAppComponent2(AppInfoProvider::class).setCurrentDbName(null)
                            }

                            val intent = Intent(
                                contextToUse,
                                activityToOpen
                            )
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // SINGLE_TOP with REORDER_TO_FRONT lets an existing instance come
                            // forward instead of stacking another.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            contextToUse.startActivity(intent)

                        }

                        emitter.onNext(routingContext.markCompleted())
                        emitter.onComplete()
                    }
                }
            )
        )
    ),
    route = Route("*", "Routes to the Event Guide") { it }
)
