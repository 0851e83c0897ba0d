/*
 * Hosts the push inbox list in an MVI list fragment. It builds a `MessageListAdapter` when
 * attached, gets the view model from the activity-scoped provider and sets up the empty view's
 * messages. The adapter refreshes whenever sent times may have gone stale: on resume, and on time
 * tick or time change broadcasts. The receiver for those broadcasts is registered in `onStart` and
 * removed in `onStop`. Scroll position is stored through view-model intents so it can be restored
 * and then cleared.
 */
package push.inbox.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.model.ProductCore
import com.pritelor.mvi.view.MviListFragment
import com.selbero.azimov.view.emptyview.EmptyView
import app.richpush2.InboxAppComponent
import app.content.Theme
import inbox2.InboxViewModelBase
import inbox2.MessageViewModel
import push.richpush.PushRoute
import app.extensions.getScreenComponent
import inbox.intent.InboxIntent
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.resources.ResourceIdsOne
import app.richpush.NotificationInbox
import app.screens.ScreenTracker
import inbox.state.InboxViewAction
import inbox.state.InboxViewState
import app.resources2.ContextValueProvider

open class PushInboxFragment : MviListFragment<MessageViewModel, InboxIntent, InboxViewState, InboxViewAction>() {

    /**
     * Both components are looked up from the `ProductCore` singleton when the fragment is
     * constructed, before any lifecycle callback runs.
     */
    protected open val appComponent: InboxAppComponent =
        ProductCore.getInstance().getAppComponent(InboxAppComponent::class.java)

    protected open val screenComponent: PushRoute =
        ProductCore.getInstance().getScreenComponent(PushRoute::class.java)

    /**
     * Scoped to the activity, so the instance outlives this fragment's view. Because of
     * `requireActivity()`, it must not be read before the fragment is attached.
     */
    override val viewModel: InboxViewModelBase by lazy {
        ViewModelProvider(requireActivity(), screenComponent.createRouteModule()).get(InboxViewModelBase::class.java)
    }

    private val inboxAdapter get() = listViewAdapter

    private fun setListViewAdapter(adapter: MessageListAdapter) {
        listViewAdapter = adapter
    }

    // Refreshes the relative sent times when the clock ticks or is changed
    protected open val timeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // `notifyDataSetChanged` rebinds every row, and each rebind computes its sent time against
        // the current clock.
        override fun onReceive(context: Context, intent: Intent) {
            inboxAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Registers two message states on the same empty view: state 0 gets `emptyMessage()` and state
     * -1 gets `defaultMessage()`.
     */
    override fun createEmptyView(view: View) = (view.findViewById<View>(ResourceIds2.empty_view) as EmptyView)
            .also { emptyView ->
                val uiConfig = appComponent.uiConfig()

                EmptyView.Builder.forView(emptyView)
                        .state(0)
                        .message(uiConfig.emptyMessage())
                        .build()

                EmptyView.Builder.forView(emptyView)
                        .state(-1)
                        .message(uiConfig.defaultMessage())
                        .build()
            }

    override fun createRecyclerView(view: View): RecyclerView =
            view.findViewById(ResourceIds2.rv_push_inbox)

    /**
     * The adapter is built here because the formatter needs the context's resources;
     * `inboxAdapter` reads it later in the receiver and in `onResume`.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        setListViewAdapter(
                MessageListAdapter(
                        RelativeTimeFormatter(context.resources),
                        ContextValueProvider(context)
                )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu, so this screen shows no options menu entries.
        menu.clear()
    }

    protected fun navigateToInbox() {
        getNavigation()?.also { nav ->
            ScreenTracker.trackScreenViewAsync(NotificationInbox(nav))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(ResourceIds.fragment_push_inbox, container, false)
    }

    /**
     * Time broadcasts are not received while the fragment is stopped, so this rebind catches up on
     * any elapsed time. It also reports the screen view.
     */
    override fun onResume() {
        super.onResume()
        inboxAdapter.notifyDataSetChanged()
        navigateToInbox()
    }

    override fun saveScrollPosition(position: Int) {
        // The position is kept in the view model so it can be restored after the view is rebuilt.
        viewModel.sendIntent(InboxIntent.Position(position))
    }

    override fun onPositionRestored() {
        // Clears the saved position once it has been applied, so it is not restored a second time.
        viewModel.sendIntent(InboxIntent.Position(null))
    }

    override fun onStart() {
        super.onStart()
        // `ACTION_TIME_TICK` arrives every minute and only reaches receivers registered at runtime
        // like this one; `ACTION_TIME_CHANGED` covers manual clock changes.
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
        }
        activity?.also { activity -> activity.registerReceiver(timeChangeReceiver, filter) }
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in `onStart`, so the receiver is registered only while the
        // fragment is started.
        activity?.also { activity -> activity.unregisterReceiver(timeChangeReceiver) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Theme.getColor(requireContext(), ResourceIdsOne.inbox_background))
    }
}
