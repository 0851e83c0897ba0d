package push.richpush

import mvi.BaseViewModelFactory
import feature.Screen

/**
 * Push screen that provides the view model factory of its module
 */
interface PushRoute : Screen {

    /**
     * Provides the view model factory used by this route's screen.
     */
    fun createRouteModule() : BaseViewModelFactory
}
