/*
 * Declares a single no-argument action that dialog code can invoke.
 */
package app.dialog.action

interface DialogAction {
    fun perform()
}
