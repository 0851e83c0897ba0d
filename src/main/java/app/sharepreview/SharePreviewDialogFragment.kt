/*
 * Bottom sheet that renders a preview of shared content and then launches a share intent. The
 * ShareData travels in the fragment arguments set by show. onViewCreated reads it, renders it
 * through the Renderer, asks the ShareIntentFactory for an intent and then switches to the main
 * thread. A Bitmap result is shown with a share button. Any other result starts the share at once
 * and closes the sheet.
 */
package app.sharepreview

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import app.extensions.getAppComponent2
import app.render.Renderer
import app.share.ShareData
import share.ShareIntentFactory
import app.sharemodule.R
import share.component.ShareComponent
import com.pritelor.core.model.ProductCore
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.feedback.FeedbackFactory

class SharePreviewDialogFragment : BottomSheetDialogFragment() {

    /**
     * Both lazy properties fetch from the ShareComponent on first use; previewProvider calls
     * requireContext, so it must first be read while the fragment is attached.
     */
    private val shareRepository: ShareIntentFactory by lazy {
        ProductCore.getInstance().getAppComponent2(ShareComponent::class).shareIntentFactory()
    }

    private val previewProvider: Renderer by lazy {
        ProductCore.getInstance().getAppComponent2(ShareComponent::class).renderer(requireContext())
    }

    private fun showErrorSnackbar(view: View) {
        FeedbackFactory.fromContext(view.context)
            .setTextResource(R.string.share_preview_error)
            .show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The coroutine is tied to the fragment lifecycle and is cancelled when that lifecycle is
        // destroyed. Each failed step (no argument, null render, null intent) shows the error
        // message and ends the coroutine.
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            val shareData: ShareData = arguments?.getParcelable("share_data") ?: run {
                showErrorSnackbar(view)
                return@launch
            }
            val content: Any = previewProvider.render(shareData) ?: run {
                showErrorSnackbar(view)
                return@launch
            }
            val intent: Intent = (shareRepository.createIntent(shareData, content)) ?: run {
                showErrorSnackbar(view)
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (content is Bitmap) {
                    // The fragment's current view is read again because it may be gone by the time
                    // rendering finishes, in which case nothing is shown.
                    this@SharePreviewDialogFragment.view?.apply {
                        findViewById<ImageView>(R.id.share_preview_image)?.setImageBitmap(content)
                        findViewById<Button>(R.id.share_button)?.setOnClickListener {
                            startActivity(intent)
                            dismiss()
                        }
                    }
                } else {
                    startActivity(intent)
                    dismiss()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.share_preview_dialog, container, false)

    companion object {
        fun show(fragmentManager: FragmentManager, shareData: ShareData) {
            SharePreviewDialogFragment().apply {
                // Arguments are set before show so they survive recreation of the fragment.
                arguments = Bundle().apply {
                    putParcelable("share_data", shareData)
                }
                show(fragmentManager, "share_data_preview")
            }
        }
    }
}
