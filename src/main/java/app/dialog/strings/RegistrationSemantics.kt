/*
 * Supplies the dialog texts as read-only strings, grouped for drop-swap, lock alert, unregister
 * and mandatory alert, with each implementation choosing where the texts come from.
 */
package app.dialog.strings

/**
 * The texts of the registration confirmation and conflict dialogs.
 */
interface RegistrationSemantics {
    val dropswapConfirmButton: String
    val dropswapCancelButton: String
    val dropswapMessage: String
    val multiDropswapMessage: String
    val dropswapTitle: String
    val lockAlertTitle: String
    val lockAlertMessage: String
    val lockAlertConfirmButton: String
    val unregisterMessage: String
    val unregisterConfirmButton: String
    val unregisterCancelButton: String
    val unregisterTitle: String
    val mandatoryAlertMessage: String
}
