/*
 * Lets Glide load images for a SponsorshipViewModel by asking the model for a width-matched URL
 * plus alternates, then hands the fetch to the wrapped GlideUrl loader.
 */
package app.image.loader

import sponsorship.SponsorshipViewModel
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

open class ImageModelLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) : BaseGlideUrlLoader<SponsorshipViewModel>(concreteLoader){
    override fun getAlternateUrls(model: SponsorshipViewModel?, width: Int, height: Int, options: Options): List<String> {
        return model?.getImageUrls(width) ?: ArrayList()
    }

    override fun getUrl(model: SponsorshipViewModel?, width: Int, height: Int, options: Options): String {
        return model?.getClosestImageUrl(width) ?: ""
    }

    /**
     * Claims every model, so Glide never skips this loader for a SponsorshipViewModel.
     */
    override fun handles(model: SponsorshipViewModel): Boolean {
        return true
    }
}
