/*
 * Builds the inbox view model for the lifecycle factory. It accepts only requests for
 * InboxViewModelBase and returns an InboxViewModel wired with the given push factory and
 * transformer.
 */
package inbox2

import androidx.lifecycle.ViewModel
import mvi.BaseViewModelFactory
import push.richpush.PushFeatureFactory

open class InboxViewModelFactory(protected open val inbox: PushFeatureFactory,
                                 protected open val transformer: MessageTransformer) : BaseViewModelFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The match is exact, so a request for the InboxViewModel subclass itself is rejected.
        if (modelClass != InboxViewModelBase::class.java) {
            throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }

        return InboxViewModel(inbox, transformer) as T
    }
}
