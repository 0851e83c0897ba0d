/*
 * Defines Coil image transitions that crossfade from the target's current drawable to the result's
 * drawable. The Factory checks each result and builds a CrossfadeTransition only for a success not
 * served from the memory cache, delegating the rest to NONE. transition wraps both drawables in a
 * CrossfadeDrawable and passes it to the target's success or error callback.
 */
package image.transition

import coil.drawable.CrossfadeDrawable
import coil.request.ImageResult
import coil.request.ErrorResult
import coil.request.SuccessResult
import coil.transition.Transition
import coil.transition.TransitionTarget
import coil.decode.DataSource

/**
 * 一个在旧图片和新图片之间淡化的 [Transition]。
 */
class CrossfadeTransition(
    private val target: TransitionTarget,
    private val result: ImageResult,
    val durationMillis: Int,
    val preferExactIntrinsicSize: Boolean,
) : Transition {
    init {
        // A zero or negative duration throws IllegalArgumentException here, even when the
        // transition is built outside the Factory.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {
        // The start drawable fades out unless the result is a success with isPlaceholderCached
        // set.
        val drawable = CrossfadeDrawable(
            start = target.drawable,
            end = result.drawable,
            scale = result.request.scale,
            durationMillis = durationMillis,
            fadeStart = result !is SuccessResult || !result.isPlaceholderCached,
            preferExactIntrinsicSize = preferExactIntrinsicSize
        )
        when (result) {
            is SuccessResult -> target.onSuccess(drawable)
            is ErrorResult -> target.onError(drawable)
        }
    }

    class Factory(
        private val durationMillis: Int = 100,
        private val preferExactIntrinsicSize: Boolean = false,
    ) : Transition.Factory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        /**
         * Only a SuccessResult not served from the memory cache gets a crossfade; everything
         * else goes to NONE's transition.
         */
        override fun create(target: TransitionTarget, result: ImageResult): Transition {
            // 非成功结果或来自内存缓存的结果不使用淡入淡出。
            if (result !is SuccessResult || result.dataSource == DataSource.MEMORY_CACHE) {
                return Transition.Factory.NONE.create(target, result)
            }

            return CrossfadeTransition(target, result, durationMillis, preferExactIntrinsicSize)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Factory &&
                durationMillis == other.durationMillis &&
                preferExactIntrinsicSize == other.preferExactIntrinsicSize
        }

        /**
         * Example: durationMillis 100 and preferExactIntrinsicSize false give 31 * 100 + 1237 =
         * 4337, built from the same two fields that equals compares.
         */
        override fun hashCode(): Int {
            var result = durationMillis
            result = 31 * result + preferExactIntrinsicSize.hashCode()
            return result
        }
    }
}
