/*
 * Builds the push feature's list and count sources on the config that subclasses supply through
 * createPushConfig; the sort strategy needs no config.
 */
package push.richpush

import messages.MessageCountProvider
import messages.MessageCountSource
import messages.MessageListSource
import messages.MessageSortStrategy
import messages.MessageSorter
import messages.TimedMessageSource

/**
 * Base [PushFeatureFactory] building its components on top of [createPushConfig]
 */
abstract class AbstractPushFactory : PushFeatureFactory {

    /**
     * Calls createPushConfig again on every call, so whether sources share one config object
     * depends on the subclass.
     */
    override fun createPushRoute(): MessageListSource {
        return TimedMessageSource(createPushConfig())
    }

    override fun createPushInfo(): MessageCountProvider {
        return MessageCountSource(createPushConfig())
    }

    override fun createPushView(): MessageSortStrategy {
        return MessageSorter()
    }
}
