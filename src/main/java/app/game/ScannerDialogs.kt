/*
 * Offers the ways to enter a code: a two-item chooser dialog sends index 0 to the camera scanner
 * and index 1 to a manual text dialog. Camera scanning opens only when the permission helper
 * reports every permission granted; otherwise it asks for permission, passing the calling fragment
 * and 8. The manual dialog hands its text to a new ManualCodeSubmitter and then dismisses itself.
 */
package app.game

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import analytics.Nav
import app.config2.AccessibilityStrings
import app.permission.PermissionHelper
import app.resources.StringIds
import app.util.ActionRouter

/**
 * Provide options to scan code or manual input via dialogs.
 */
internal class ScannerDialogs {

    /**
     * The order of items in the array sets the indices that handlePermissionChoice matches on.
     */
    fun showScannerChooser(context: Context, cameraPermissionHelper: PermissionHelper, callingFragment: Fragment) {
        AlertDialog.Builder(context)
            .setItems(arrayOf(
                AccessibilityStrings.actionsScanMethodPromptQrTitle(),
                AccessibilityStrings.loginScannerManual()))
            { dialog, item -> handlePermissionChoice(cameraPermissionHelper, callingFragment, context, dialog, item) }
            .create()
            .show()
    }

    // 0: scan with the camera, 1: enter the code manually
    private fun handlePermissionChoice(
        permissionHelper: PermissionHelper,
        callingFragment: Fragment,
        context: Context,
        dialogInterface: DialogInterface,
        choiceIndex: Int
    ) = when (choiceIndex) {
        0 -> when {
            // When permission is missing, the scanner is not launched here; this branch only asks
            // for permission.
            permissionHelper.hasAllGranted() -> launchBarcodeScanner()
            else -> permissionHelper.requestWithMessageRes(StringIds.cameraPermissionMessage, callingFragment, 8)
        }
        1 -> showManualCodeDialog(context)
        else -> {
        }
    }

    private fun navigateToBarcodeScanner() {
        val nav = Nav("/barcode_scanner")
        nav.setMessage(AccessibilityStrings.gameAddScanMessage())
        ActionRouter.routeDefault(nav)
    }

    fun launchBarcodeScanner() {
        // Posting to the main looper makes navigation run on the main thread even when this is
        // called from another thread.
        Handler(Looper.getMainLooper()).post { navigateToBarcodeScanner() }
    }


    fun showManualCodeDialog(context: Context): Unit =
        EditText(context).apply { hint = AccessibilityStrings.actionsScanMethodPromptManualHint() }
            .let { editText ->
                AlertDialog.Builder(context)
                    .setMessage(AccessibilityStrings.actionsScanMethodPromptManualMessage())
                    .setView(editText)
                    .setPositiveButton(StringIds.submit, { dialog, _ -> submitCode(editText, dialog) } )
                    .setNegativeButton(StringIds.cancel, null)
                    .create()
                    .show()
            }

    /**
     * Submits whatever was typed, including empty text, with no check before the dialog is
     * dismissed.
     */
    private fun submitCode(codeEditText: EditText, dialog: DialogInterface) = codeEditText.text.toString()
        .also { ManualCodeSubmitter().submit(it) }
        .let { dialog.dismiss() }
}
