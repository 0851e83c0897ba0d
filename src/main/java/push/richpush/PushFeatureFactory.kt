package push.richpush

import app.localdata.LocalDataSource
import messages.MessageCountProvider
import messages.MessageListSource
import messages.MessageSortStrategy

/**
 * Push feature factory interface for creating push related components.
 */
interface PushFeatureFactory {

    /**
     * @return [MessageListSource] of the push feature.
     */
    fun createPushRoute(): MessageListSource

    /**
     * @return [MessageCountProvider] of the push feature.
     */
    fun createPushInfo(): MessageCountProvider

    /**
     * @return [MessageSortStrategy] of the push feature.
     */
    fun createPushView(): MessageSortStrategy

    /**
     * @return [LocalDataSource] the other push components are built on.
     */
    fun createPushConfig(): LocalDataSource
}
