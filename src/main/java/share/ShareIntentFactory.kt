/*
 * createIntent wraps one text/plain ACTION_SEND intent in a chooser titled with the share title.
 * The text is the title, a newline, then the link, so "Keynote" with link L sends "Keynote\nL".
 * The result is never null, despite the nullable return type.
 */
package share

import android.content.Intent
import app.share.ShareData

/**
 * Builds the system share chooser for shared content: its title and link as text.
 */
open class ShareIntentFactory {
    /** content is what the renderer drew (the preview); the shared text is the same either way. */
    open fun createIntent(shareData: ShareData, content: Any?): Intent? {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, shareData.title)
            .putExtra(Intent.EXTRA_TEXT, shareData.title + "\n" + shareData.link)
        return Intent.createChooser(send, shareData.title)
    }
}
