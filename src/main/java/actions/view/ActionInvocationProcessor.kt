package actions.view

import androidx.activity.ComponentActivity
import app.action.Action
import app.action.ActionRegistry
import app.action.ActionRegistries
import app.actions.ActionComponent
import io.reactivex.BackpressureStrategy
import io.reactivex.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext

/**
 * Processes action invocations in two stages:
 * 1. Invocation - invokes the action and passes its results to the side effect observer
 * 2. Queue - queues the resulting actions that the registry marks for queuing
 */
class ActionInvocationProcessor(
    private val actionComponent: ActionComponent,
    private val sideEffect: Observer<Action>,
    private val activityProvider: () -> ComponentActivity?,
) {
    /**
     * Read once at construction; the queue stage looks the registry up again from the component on
     * each action.
     */
    private val registry: ActionRegistry = actionComponent.actionRegistry
    /**
     * SupervisorJob keeps a failure in one stage from cancelling the other stage or later
     * invokeAction calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    
    // Channel of actions to invoke
    private val invocationChannel = Channel<Action>(Channel.BUFFERED)
    
    // Channel of actions to queue
    private val queueChannel = Channel<Action>(Channel.BUFFERED)

    init {
        // Stage 1: Process invocations
        processInvocations(scope)
        
        // Stage 2: Queue actions
        processQueue(scope)
    }

    /**
     * Stage 1: Invokes each action and feeds its results to the side effect observer.
     * Results that should be queued are passed on to stage 2.
     */
    private fun processInvocations(
        scope: CoroutineScope,
    ) = scope.launch(Dispatchers.Default) {
        // flatMapMerge runs several invocations at once, so results from different actions can
        // interleave in any order.
        invocationChannel.consumeAsFlow()
            .flatMapMerge { action ->
                val observable= actionComponent.executor
                    .execute(action)
                    .cache()
                // The side effect observer and the flow below each subscribe to the same
                // observable.
                observable.subscribe(sideEffect)
                // BUFFER keeps every emitted action when the collector is slower than the source,
                // so none are dropped before queuing.
                observable.toFlowable(BackpressureStrategy.BUFFER)
                    .asFlow()
                    // The side effect observer already receives the error; ending only this
                    // inner flow keeps later invocations running.
                    .catch { }
            }.collect { action ->
                // Actions marked for queuing go to the next stage
                if (ActionRegistries.shouldQueue(registry, action)) {
                    // send suspends while the queue channel is full, which slows stage 1 until
                    // stage 2 catches up.
                    queueChannel.send(action)
                }
            }
    }

    /**
     * Stage 2: Queues each action on the main thread with the current activity.
     */
    private fun processQueue(
        scope: CoroutineScope,
    ) = scope.launch(Dispatchers.Default) {
        queueChannel.consumeAsFlow()
            .collect { action ->
                withContext(Dispatchers.Main) {
                    // The activity is read on the main thread at queue time; with no activity the
                    // action is dropped, not retried.
                    val activity = activityProvider()
                    if (activity != null) {
                        // Activated actions loop back into stage 1 with trySend, which does not
                        // suspend on the main thread; if the channel is full the action is lost.
                        ActionRegistries.queue(
                            actionComponent.actionRegistry,
                            activity,
                            action
                        ) { actionModel ->
                            // Feed the activated action back into the invocation stage
                            invocationChannel.trySend(actionModel)
                        }
                    }
                }
            }
    }

    /**
     * External trigger to start invocation pipeline.
     */
    fun invokeAction(action: Action) {
        // Sending from a coroutine keeps callers from blocking when the invocation channel is
        // full.
        scope.launch(Dispatchers.Default) {
            invocationChannel.send(action)
        }
    }
}
