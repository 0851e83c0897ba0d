/*
 * Starts the program and delivers one rich push, with alert, send id and rich push id, through
 * Airship's push manager. It then opens the /richpush route and polls its visible texts until the
 * alert text is listed.
 */
package push.inbox.ui

import android.os.Bundle
import com.selbero.azimov.ProgramStart
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Push and inbox: a rich push that arrives through the push service is listed in the push inbox
 * screen (route /richpush).
 */
@RunWith(RobolectricTestRunner::class)
class PushInboxJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun richPushIsListedInTheInbox() {
        ProgramStart.start()
        UAirship.shared().getPushManager().deliverPush(PushMessage(Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, "Keynote moved to Hall B")
            putString(PushMessage.EXTRA_SEND_ID, "send-1")
            putString(PushMessage.EXTRA_RICH_PUSH_ID, "msg-1")
        }))

        val inbox = ProgramStart.open("/richpush")

        // `takeIf` gives null until the alert text is among the visible texts, so polling
        // continues until then.
        ProgramStart.await { ProgramStart.visibleTexts(inbox).takeIf { it.contains("Keynote moved to Hall B") } }
    }
}
