/*
 * Activity result contract that opens an image chooser and returns the chosen Uri. It uses the
 * system photo picker on Android 13 and later, and a document opener before that.
 */
package app.photopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract

open class PickImageContract :
    ActivityResultContract<String?, Uri?>() {
    override fun createIntent(
        context: Context,
        input: String?
    ): Intent =
        Intent(
            if (supportsPhotoPicker())
                Intent(MediaStore.ACTION_PICK_IMAGES)
            else
                Intent(Intent.ACTION_OPEN_DOCUMENT)
        ).apply { type = input ?: "image/*" }

    private fun supportsPhotoPicker(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Uri? = when {
        // A cancelled or failed pick yields null, as does an OK result that carries no intent.
        resultCode != Activity.RESULT_OK -> null
        else -> intent?.data
    }

    companion object
}
