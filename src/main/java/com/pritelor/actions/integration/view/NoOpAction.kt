/*
 * Ignores every action; installed when the row's click callback is cleared.
 */
package com.pritelor.actions.integration.view

import app.action.Action

internal object NoOpAction : (Action) -> Unit {
    override fun invoke(action: Action) {

    }
}
