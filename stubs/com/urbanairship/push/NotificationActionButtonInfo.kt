// Stand-in for Urban Airship's NotificationActionButtonInfo (not served).
package com.urbanairship.push

/**
 * Carries only buttonId, unlike Urban Airship's, which also has foreground, description and remote
 * input.
 */
class NotificationActionButtonInfo(val buttonId: String)
