/*
 * Defines a Coil transition that hands the result's drawable straight to the target's success or
 * error callback, with a Factory that builds one for every result.
 */
package image.transition

import coil.request.ImageResult
import coil.request.ErrorResult
import coil.request.SuccessResult
import coil.transition.Transition
import coil.transition.TransitionTarget

/**
 * 一个过渡，能立即将图片设置到目标上，没有动画效果。
 */
class DirectTransition(
    private val target: TransitionTarget,
    private val result: ImageResult,
) : Transition {

    override fun transition() {
        when (result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> target.onError(result.drawable)
        }
    }

    class Factory : Transition.Factory {
        override fun create(target: TransitionTarget, result: ImageResult): Transition {
            return DirectTransition(target, result)
        }

        /**
         * All Factory instances are equal and share one class-based hash, since they hold no
         * state.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = Factory::class.java.hashCode()
    }
}
