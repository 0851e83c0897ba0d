package app.sync

import android.os.Looper
import app.adapter.BooleanCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Shared base for refresh services that enforces a single-writer critical section.
 */
abstract class RefreshService(
    open val attendeeApi: AttendeeSyncManager,
) {

    /**
     * Runs [performRefresh] while holding a mutex shared by all refresh services, so only one
     * refresh runs at a time. The calling thread blocks until the refresh has finished.
     * Does nothing when called from the main thread.
     */
    open fun synchronizedRefresh(callback: BooleanCallback?) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            return
        }
        runBlocking(Dispatchers.IO) {
            refreshMutex.withLock {
                if (attendeeApi.canSync()) {
                    suspendCoroutine<Boolean> { continuation ->
                        performRefresh(
                            object : BooleanCallback {
                                override fun onResult(result: Boolean?) {
                                    callback?.onResult(result)
                                    continuation.resume(true)
                                }
                            }
                        )
                    }
                } else {
                    callback?.onResult(true)
                }
            }
        }
    }

    /**
     * Concrete implementations must override this to run the actual refresh and
     * invoke [callback] when completed.
     */
    protected abstract fun performRefresh(callback: BooleanCallback?)

    companion object {
        private val refreshMutex: Mutex = Mutex()
    }
}
