package push.richpush

import feature.Screen

/**
 * Interface for push Screen implementations
 */
interface PushPage : Screen
