/*
 * Turns a navigation Uri into a NavViewState and pushes it to the weakly held NavView. load()
 * builds a NavCommand from a Nav on the main thread, derives the title and debug text on a
 * computation thread, then renders on the main thread. Any error renders a state that carries the
 * throwable and an empty IndependentTask. Subscriptions are kept in one CompositeDisposable that
 * clear() disposes; RxJava disposes anything added after that at once, so later load() calls
 * render nothing.
 */
package app.nav

import android.net.Uri
import analytics.Nav
import app.adapter.BackHandler
import app.cache.WeakViewHolder
import app.task.IndependentTask
import com.pritelor.core.model.DebugSettings
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class NavPresenter(
    private val debugMode: () -> Boolean = DebugSettings::isDebugEnabled
) : WeakViewHolder<NavView?>() {

    private val disposables = CompositeDisposable()

    override fun clear() {
        super.clear()
        disposables.dispose()
    }

    open fun load(uri: Uri) {
        disposables.add(Single.just(uri)
                .observeOn(AndroidSchedulers.mainThread())
                .map { it: Uri -> mapUriToReplaceInfo(it) }
                .observeOn(Schedulers.computation())
                .map { replaceInfo: NavCommand -> mapToViewState(replaceInfo) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewState -> renderState(viewState) }) { throwable: Throwable? -> renderError(throwable) })
    }

    private fun createReplaceInfo(uri: Uri?): NavCommand {
        return NavCommand(Nav(uri))
    }

    private fun toViewState(navCommand: NavCommand): NavViewState {
        val fragment = navCommand.fragment
        // Only fragments implementing BackHandler supply a title; any other fragment, or none,
        // gives an empty title.
        val title = (fragment as? BackHandler)?.title ?: ""
        // Example: in debug mode, a fragment of class Foo with path /a/b yields the debug text
        // "Foo\n/a/b".
        val debugText = if (debugMode()) {
            val debugFragment = navCommand.fragment
            if (debugFragment != null) {
                debugFragment.javaClass.simpleName +
                        "\n" +
                        navCommand.path
            } else {
                null
            }
        } else {
            null
        }
        return NavViewState(title = title.toString(), debugText = debugText, replaceInfo = navCommand)
    }

    private fun mapUriToReplaceInfo(uri: Uri): NavCommand {
        return createReplaceInfo(uri)
    }

    private fun mapToViewState(replaceInfo: NavCommand): NavViewState {
        return toViewState(replaceInfo)
    }

    private fun renderState(viewState: NavViewState) {
        // The view is nullable, so a state that arrives when no view is attached is dropped.
        view?.render(viewState)
    }

    private fun renderError(e: Throwable?) {
        // A fresh IndependentTask keeps replaceInfo non-null in the error state.
        view?.render(NavViewState(replaceInfo = IndependentTask(), error = e))
    }
}
