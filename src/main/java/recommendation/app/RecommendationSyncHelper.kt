/*
 * Runs one recommendations sync in the background. It fetches the recommendations component from
 * ProductCore on the calling thread, then launches that component's sync use case on the default
 * dispatcher. If the component is missing, the call logs and ends. Failures inside the sync are
 * logged, and each cause is listed when the failure is an RxJava CompositeException. Nothing is
 * returned, so callers learn of neither success nor failure.
 */
package recommendation.app

import android.annotation.SuppressLint
import app.recommendations.AttendeeStatusProvider
import app.util.Logger
import com.pritelor.core.model.ProductCore
import io.reactivex.exceptions.CompositeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RecommendationSyncHelper {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Each helper instance owns
     * its own scope.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    @SuppressLint("CheckResult")
    fun syncRecommendations() {
        val component: RecommendationsComponent = try {
            ProductCore.getInstance()
                .getComponent(RecommendationsComponent::class.java)
        } catch (e: Exception) {
            Logger.debug(
                "RecommendationSyncHelper",
                "syncRecommendations: ERROR: $e"
            )
            // Returning here skips the launch, so no sync is attempted without a component.
            return
        }
        scope.launch {
            try {
                // A new AttendeeStatusProvider is built for each sync run.
                component.createSyncUseCase().sync(AttendeeStatusProvider())
                Logger.debug(
                    "RecommendationSyncHelper",
                    "syncRecommendations: SUCCESS"
                )
            } catch (e: Exception) {
                Logger.debug(
                    "RecommendationSyncHelper",
                    "syncRecommendations: ERROR: $e"
                )
                // a composite failure lists each of its causes
                if (e is CompositeException) {
                    for ((i, throwable) in e.exceptions.withIndex()) {
                        Logger.debug(
                            "RecommendationSyncHelper",
                            "    exception " + i + ": " + throwable
                        )
                    }
                }
            }
        }
    }

    companion object
}
