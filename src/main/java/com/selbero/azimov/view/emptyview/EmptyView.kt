/*
 * Keeps one inflated view per state number inside a frame layout and shows only the view of the
 * current state. Builder collects an image, title, message, colour and action for one state.
 * build, and its aliases show and apply, inflate that state's view on first use or rebind the
 * existing one. Setting state hides every registered view except the matching one, so a state with
 * no registered view leaves all of them hidden.
 */
package com.selbero.azimov.view.emptyview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import app.resources.R

/**
 * Shows one of several registered states of an empty list (empty, error, login required, ...):
 * each state is an image, a title, a message and an optional action button.
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Maps each state number to its view; each view is added to the layout once, when it is first
     * built.
     */
    private val stateViews = HashMap<Int, View>()

    var state: Int = STATE_DEFAULT
        /**
         * Renamed on the JVM so that the property's setter and the setState function below do not
         * share a signature.
         */
        @JvmName("showState") set(value) {
            field = value
            // A view built later checks the current state itself in build, so it does not matter
            // whether the state is set before or after building.
            for ((key, view) in stateViews) {
                view.visibility = if (key == value) View.VISIBLE else View.GONE
            }
        }

    fun getStateView(state: Int): View? = stateViews[state]

    fun getStateConfig(state: Int): View? = getStateView(state)

    /** The setter under the name callers use (emptyView.setState(n)). */
    fun setState(state: Int) {
        this.state = state
    }

    fun hide() {
        // Hides the whole view; setting a state afterwards does not show it again.
        visibility = View.GONE
    }

    /**
     * Every setting starts empty in a new builder, and build writes all of them, so rebuilding a
     * state clears any title, image or button the new builder did not set.
     */
    class Builder private constructor(private val emptyView: EmptyView) {
        private var state = STATE_DEFAULT
        private var title: String? = null
        private var message: String? = null
        private var image: Drawable? = null
        private var action: (() -> Unit)? = null
        private var actionText: String? = null
        /**
         * Null keeps the layout's own text colours.
         */
        private var color: Int? = null

        fun state(state: Int) = apply { this.state = state }

        fun title(title: String?) = apply { this.title = title }

        fun message(message: String?) = apply { this.message = message }

        fun description(description: String?) = message(description)

        fun subtitle(subtitle: String?) = message(subtitle)

        fun icon(icon: Drawable?) = image(icon)

        fun image(image: Drawable?) = apply { this.image = image }

        fun setTitle(title: String?) = title(title)

        fun setSubtitle(subtitle: String?) = message(subtitle)

        fun setImage(image: Drawable?) = image(image)

        /** The image as a drawable resource. */
        fun image(@DrawableRes image: Int) = image(AppCompatResources.getDrawable(emptyView.context, image))

        fun setImage(@DrawableRes image: Int) = image(image)

        fun setMessage(message: String?) = message(message)

        /** The state this builder registers (e.g. 101, the retry state) under the callers' name. */
        fun actionCode(state: Int) = state(state)

        fun show(): View = build()

        /** The text colour of the state's title and message. */
        fun color(color: Int) = apply { this.color = color }

        fun action(action: () -> Unit, text: String?) = apply {
            this.action = action
            this.actionText = text
        }

        /**
         * The listener receives the EmptyView itself as the clicked view, not the button.
         */
        fun action(listener: View.OnClickListener, text: String?) = action({ listener.onClick(emptyView) }, text)

        fun apply(): View = build()

        /** Registers (or rebinds) the state's view; it shows once the view is set to that state. */
        fun build(): View {
            // getOrPut inflates only for a new state, so a second build for state 0 reuses and
            // rebinds the same view.
            val layout = emptyView.stateViews.getOrPut(state) {
                LayoutInflater.from(emptyView.context).inflate(R.layout.empty_view_state, emptyView, false).also {
                    // A new view shows at once only if its state is the current one; building
                    // state 101 while state 0 shows adds it hidden.
                    it.visibility = if (state == emptyView.state) View.VISIBLE else View.GONE
                    emptyView.addView(it)
                }
            }
            layout.findViewById<ImageView>(R.id.image).apply {
                setImageDrawable(image)
                visibility = if (image != null) View.VISIBLE else View.GONE
            }
            bindText(layout.findViewById(R.id.title), title)
            bindText(layout.findViewById(R.id.message), message)
            color?.let {
                layout.findViewById<TextView>(R.id.title).setTextColor(it)
                layout.findViewById<TextView>(R.id.message).setTextColor(it)
            }
            layout.findViewById<Button>(R.id.button).apply {
                bindText(this, actionText)
                // With text but no action, the button shows and a tap does nothing.
                setOnClickListener { action?.invoke() }
            }
            return layout
        }

        private fun bindText(view: TextView, text: String?) {
            view.text = text
            // Null and empty text both hide the view, so the title, message and button take no
            // space unless they are given text.
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        companion object {
            /**
             * All five factories do the same thing: each returns a fresh builder for the given
             * view.
             */
            @JvmStatic
            fun forView(emptyView: EmptyView) = Builder(emptyView)

            @JvmStatic
            fun of(emptyView: EmptyView) = forView(emptyView)

            @JvmStatic
            fun from(emptyView: EmptyView) = forView(emptyView)

            @JvmStatic
            fun create(emptyView: EmptyView) = forView(emptyView)

            @JvmStatic
            fun with(emptyView: EmptyView) = forView(emptyView)
        }
    }

    companion object {
        /** The state a builder registers unless told otherwise. */
        const val STATE_DEFAULT = 0
    }
}
