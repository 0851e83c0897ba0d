/*
 * Builds an alert whose title and message are read from AppConfig at send time and posts it on the
 * EventBus as a DialogRequest tagged "alert", with a fixed button label.
 */
package com.pritelor.proxy

import alerts.AlertRequest
import app.config.AppConfig
import app.dialogs.DialogRequest
import app.bus.EventBus

class AlertEmitter {

    private val flags = AppConfig()

    fun sendAlert() {
        // show the configured alert in a dialog
        AlertRequest().also { alert ->
            alert.config = AlertRequest.Builder()
                    .setTitle(flags.getAlertTitle())
                    .setMessage(flags.getAlertMessage())
                    .setButtonText(R.string.proxy_alert_button)
                    .build()

            EventBus.post(DialogRequest(alert, "alert"))
        }
    }
}
