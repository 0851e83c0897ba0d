/*
 * Starts the program and takes the push info's `messageCount` stream from the `AccountProvider`
 * screen factory. It then delivers two rich pushes through Airship's push manager and idles the
 * program. Finally it checks that the stream's first value is 2, one for each rich push id
 * delivered.
 */
package messages

import android.os.Bundle
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import features.AccountProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Messages: the unread count that the drawer's push inbox badge shows follows the rich push
 * messages that arrive.
 */
@RunWith(RobolectricTestRunner::class)
class MessageCountJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun unreadCountFollowsArrivingMessages() {
        ProgramStart.start()
        val count = ProductCore.getInstance().getComponent(AccountProvider::class.java)
            .screenFactory.createPushInfo().messageCount

        // Each push has its own rich push id, so the expected count of 2 is one per id.
        for (id in listOf("m-1", "m-2")) {
            UAirship.shared().getPushManager().deliverPush(PushMessage(Bundle().apply {
                putString(PushMessage.EXTRA_ALERT, "Message $id")
                putString(PushMessage.EXTRA_RICH_PUSH_ID, id)
            }))
        }
        // Idles only after both deliveries, before the count is read.
        ProgramStart.idle()

        assertEquals(2, count.blockingFirst())
    }
}
