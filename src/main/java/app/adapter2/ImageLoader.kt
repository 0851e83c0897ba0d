/*
 * Holds image loads back while new load requests arrive faster than frames are drawn, and replays
 * them later. onFrame keeps a trimmed average frame time. onTick keeps an average gap between
 * requests and sets the deferring flag. It also schedules a main-thread flush. After attach, load
 * either starts a request at once or queues it with a placeholder; the flush then loads only views
 * whose tag still matches.
 */
package app.adapter2

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import app.util.ImageUtil
import java.lang.ref.WeakReference

class ImageLoader {
    private var lastTick = System.currentTimeMillis()
    private var lastFrame = System.currentTimeMillis()

    private var averageDelta = 0L

    private var frameCount = 0
    private var totalDelta = 0L
    private var minFrameTime = Long.MAX_VALUE
    private var maxFrameTime = Long.MIN_VALUE

    private var averageFrameTime = 0L

    private var attached = false
    private var deferring = false

    private val pendingTargets = HashSet<ViewTarget>()

    /**
     * Message 0 is the only one handled; it ends deferral and loads everything queued.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                deferring = false
                flushPending()
            }
        }
    }

    fun onFrame() {
        val tick = System.currentTimeMillis()
        val frameTime = tick - lastFrame
        lastFrame = tick
        frameCount++
        totalDelta += frameTime
        if (frameTime < minFrameTime) minFrameTime = frameTime
        if (frameTime > maxFrameTime) maxFrameTime = frameTime

        // Once there are more than five frames, the fastest and slowest are dropped. For example,
        // frames 16,16,17,16,50,16 give (131-16-50)/4 = 16 in integer division.
        averageFrameTime = if (frameCount > 5) {
            (totalDelta - minFrameTime - maxFrameTime) / (frameCount - 2)
        } else {
            totalDelta / frameCount
        }
    }

    fun onTick() {
        val tick = System.currentTimeMillis()
        val delta = tick - lastTick

        lastTick = tick
        // Halving keeps a running average in which the newest gap counts half. Starting from 0,
        // two gaps of 20 give 10, then 15.
        averageDelta = (averageDelta + delta) / 2

        //
        // if the average frame time is greater than the average delta time, defer
        // the reload of the images until the next scheduled update.
        //

        val toDeferring = averageDelta < averageFrameTime
        // Leaving deferral flushes at once. Otherwise any earlier flush is cancelled, so at most
        // one is pending, and a new one is set two average frame times ahead.
        if (!toDeferring && deferring) {
            flushPending()
        } else {
            //
            // reschedule the next update for two frames in the future.
            //

            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 2 * averageFrameTime)
        }

        deferring = toDeferring
    }

    fun attach(v: View?) {
        // Becomes true on the first non-null view and is never reset; until then load never
        // defers.
        if (!attached) {
            if (v != null) attached = true
        }
    }

    fun load(tag: Any, imageView: ImageView, link: String?, placeholder: Drawable) {
        if (attached && deferring) {
            enqueue(tag, imageView, link, placeholder)
        } else {
            loadInto(imageView, link, placeholder)
        }
    }

    private fun loadInto(imageView: ImageView, url: String?, placeholder: Drawable) {
        ImageUtil.ImageViewRequest.forUrl(imageView, url)
            .setPlaceholder(placeholder)
            .load()
    }

    private fun enqueue(tag: Any, imageView: ImageView, link: String?, placeholder: Drawable) {
        // The tag marks which request the view should show; a reused view with a new tag makes
        // older queued entries skip loading.
        imageView.tag = tag

        synchronized(pendingTargets) {
            val t = ViewTarget(tag, imageView, link, placeholder)
            // Entries are equal when they hold the same view, so remove-then-add replaces an older
            // request for that view with this one.
            pendingTargets.remove(t)
            pendingTargets.add(t)
        }

        imageView.setImageDrawable(placeholder)
    }

    private fun flushPending() {
        // The queue is copied and cleared under the lock, and the loads run after it is released.
        val targets = synchronized(pendingTargets) {
            val t = HashSet<ViewTarget>(pendingTargets)
            pendingTargets.clear()
            t
        }

        targets.forEach {
            val v = it.imageRef.get()
            if (v != null) {
                val tag = v.tag
                if (tag != null && tag == it.tag) {
                    loadInto(v, it.url, it.placeholder)
                }
            }
        }
    }


    /**
     * Lightweight wrapper for target record.
     */

    private class ViewTarget(val tag: Any, imageView: ImageView, val url: String?, val placeholder: Drawable) {
        val imageRef = WeakReference(imageView)

        /**
         * Equality uses only the referenced view; an entry whose view was collected equals nothing
         * but itself, and it hashes to 0.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ViewTarget) return false

            val view = imageRef.get()
            val otherView = other.imageRef.get()

            return view != null && view == otherView
        }

        override fun hashCode(): Int {
            return imageRef.get()?.hashCode() ?: 0
        }
    }
}
