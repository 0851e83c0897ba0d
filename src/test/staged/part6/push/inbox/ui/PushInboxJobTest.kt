package push.inbox.ui

import android.os.Bundle
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Push and inbox: a rich push that arrives through the push service is listed in the push inbox
 * screen (route /richpush).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class PushInboxJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun richPushIsListedInTheInbox() {
        ProgramStart.start()
        UAirship.M().B().deliverPush(PushMessage(Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, "Keynote moved to Hall B")
            putString(PushMessage.EXTRA_SEND_ID, "send-1")
            putString(PushMessage.EXTRA_RICH_PUSH_ID, "msg-1")
        }))

        val inbox = ProgramStart.open("/richpush")
        ProgramStart.idle()

        assertTrue(ProgramStart.visibleTexts(inbox).toString(), ProgramStart.visibleTexts(inbox).contains("Keynote moved to Hall B"))
    }
}
