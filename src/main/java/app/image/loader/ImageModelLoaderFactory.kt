/*
 * Builds an ImageModelLoader over the GlideUrl-to-InputStream loader Glide's multi-factory
 * supplies, so sponsorship images reuse that fetching path; teardown has nothing to release.
 */
package app.image.loader

import sponsorship.SponsorshipViewModel
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

class ImageModelLoaderFactory : ModelLoaderFactory<SponsorshipViewModel, InputStream> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SponsorshipViewModel, InputStream> {
        return ImageModelLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))
    }

    override fun teardown() {}
}
