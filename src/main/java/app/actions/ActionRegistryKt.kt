package app.actions

import app.action.Action
import app.action.ActionRegistries
import app.action.ActionRegistry

/** Whether a handler is registered that takes the action (a take-over action that can run). */
fun ActionRegistry.isEnabled(action: Action): Boolean = ActionRegistries.shouldQueue(this, action)
