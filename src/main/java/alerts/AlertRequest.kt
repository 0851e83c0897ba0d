/*
 * The alert's content travels as a Config: callers fill it with the Builder and assign config
 * before the dialog is created. The fragment writes the config to its saved state and reads it
 * back when it is recreated without one, so the alert survives recreation.
 */
package alerts

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A dialog that shows one configured alert: a title, a message and a button that closes it.
 */
class AlertRequest : DialogFragment() {
    /**
     * Set by the caller before showing; null yields a dialog with no title or message and an OK
     * button.
     */
    var config: Config? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A recreated fragment starts with config null, so the saved bundle is the only source
        // then; a config assigned by the caller takes precedence over it.
        if (config == null && savedInstanceState != null) {
            // buttonText is read only if its key was saved, because getInt would otherwise give 0
            // and turn no text into resource id 0.
            config = Config(
                savedInstanceState.getString("alert_title"),
                savedInstanceState.getString("alert_message"),
                if (savedInstanceState.containsKey("alert_buttonText")) savedInstanceState.getInt("alert_buttonText") else null
            )
        }
        val alert = config
        // A null button text falls back to the platform OK string; with a null listener the click
        // just dismisses the dialog, which is the dialog's default.
        return AlertDialog.Builder(requireContext())
            .setTitle(alert?.title)
            .setMessage(alert?.message)
            .setPositiveButton(alert?.buttonText ?: android.R.string.ok, null)
            .create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        config?.let {
            outState.putString("alert_title", it.title)
            outState.putString("alert_message", it.message)
            // Saved only when set, so the containsKey check on restore brings back null rather
            // than 0.
            it.buttonText?.let { text -> outState.putInt("alert_buttonText", text) }
        }
    }

    /**
     * buttonText is a string resource id, used as the positive button's label.
     */
    class Config(val title: String?, val message: String?, val buttonText: Int?)

    class Builder {
        private var title: String? = null
        private var message: String? = null
        private var buttonText: Int? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setMessage(message: String?) = apply { this.message = message }

        fun setButtonText(buttonText: Int) = apply { this.buttonText = buttonText }

        fun build() = Config(title, message, buttonText)
    }
}
