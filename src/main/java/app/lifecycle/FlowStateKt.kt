/*
 * Compose helpers that turn flows into State that collects only while a lifecycle is at least a
 * minimum state. The StateFlow variant seeds the State with the flow's current value and uses the
 * composition's lifecycle owner, then delegates to the Flow variant. produceState restarts the
 * producer whenever the flow, lifecycle, minimum state or context changes.
 */
package app.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Collects a flow as lifecycle-aware Compose state.
 */
@Composable
fun <T> Flow<T>.collectAsStateWithLifecycle(
    initialValue: T,
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    context: CoroutineContext = EmptyCoroutineContext,
): State<T> = produceState(initialValue, this, lifecycle, minActiveState, context) {
    // repeatOnLifecycle runs the block each time the lifecycle reaches minActiveState and cancels
    // it when the lifecycle drops below that state. Collection therefore stops in the background
    // and starts a fresh collect on return.
    lifecycle.repeatOnLifecycle(minActiveState) {
        // With no extra context, the flow is collected in the producer's own coroutine, skipping a
        // withContext switch.
        if (context == EmptyCoroutineContext) {
            this@collectAsStateWithLifecycle.collect { value = it }
        } else {
            withContext(context) {
                this@collectAsStateWithLifecycle.collect { value = it }
            }
        }
    }
}

/**
 * Collects a state flow as lifecycle-aware Compose state, starting from its current value.
 */
@Composable
fun <T> StateFlow<T>.collectLiveAsStateWithLifecycle(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    context: CoroutineContext = EmptyCoroutineContext,
): State<T> = collectAsStateWithLifecycle(
    initialValue = value,
    lifecycle = lifecycleOwner.lifecycle,
    minActiveState = minActiveState,
    context = context
)
