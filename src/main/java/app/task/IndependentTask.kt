/*
 * Navigation command that shows an empty-state fragment in independent sync mode.
 */
package app.task

import app.model.SyncMode
import app.nav.NavCommand
import app.ui2.EmptyStateFragment as EmptyFragment

class IndependentTask : NavCommand(EmptyFragment(), SyncMode.INDEPENDENT)
