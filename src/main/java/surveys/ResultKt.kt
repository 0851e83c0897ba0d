/*
 * Sealed, so a tab page is exactly one of Loaded or Error, and a when over it can cover both cases
 * without an else.
 */
package surveys

import android.graphics.drawable.Drawable
import java.io.Serializable

/**
 * One page of the web surveys tabs (a tab titled [title]): the loaded surveys of a category, or
 * the error shown in its place. Handed to WebSurveysListFragment as a serializable argument.
 */
sealed class ResultKt : Serializable {

    abstract val title: String

    data class Loaded(override val title: String, val surveys: List<Survey>) : ResultKt() {

        /**
         * Serializable as well, since the whole Loaded list travels inside the argument.
         */
        data class Survey(val title: String, val url: String) : Serializable
    }

    data class Error(
        override val title: String,
        @Transient val drawable: Drawable?,
        val subtitle: String?,
        val action: String?
    ) : ResultKt()
}
