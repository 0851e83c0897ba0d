/*
 * handle runs on the activity's lifecycleScope. It builds the share data on the IO dispatcher,
 * then back on the main thread shows the preview or starts the chooser, and finally calls callback
 * with the unchanged action. If the activity is destroyed first, the scope is cancelled and
 * callback does not run.
 */
package share.ui

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.action.ActionHandler
import app.sharepreview.SharePreviewDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import share.ShareAction
import share.component.ShareComponent

/**
 * Shares a tapped item: its share data goes to the preview dialog when the preview is enabled,
 * else straight to the system share chooser. The action then goes back to the executor.
 */
class ShareHandler(
    private val context: Context,
    private val shareComponent: ShareComponent
) : ActionHandler<ShareAction> {

    /**
     * Only an Invoked action is shared; a Loaded one is passed over.
     */
    override fun canHandle(action: ShareAction): Boolean = action.state == ShareAction.State.Invoked

    override fun handle(activity: Activity, action: ShareAction, callback: (ShareAction) -> Unit) {
        // Without a FragmentActivity there is no lifecycleScope or fragment manager, so the action
        // goes straight back unshared.
        val fragmentActivity = activity as? FragmentActivity ?: return callback(action)
        fragmentActivity.lifecycleScope.launch {
            val shareData = withContext(Dispatchers.IO) {
                shareComponent.shareDataFactory().createShareData(action.model)
            }
            // When no share data comes back, nothing is shown, but callback still runs.
            if (shareData != null) {
                if (shareComponent.shareProvider().isSharePreviewEnabled()) {
                    SharePreviewDialogFragment.show(fragmentActivity.supportFragmentManager, shareData)
                } else {
                    shareComponent.shareIntentFactory().createIntent(shareData, null)?.let { activity.startActivity(it) }
                }
            }
            callback(action)
        }
    }
}
