package app.details

/**
 * An implementation of the loader contract that allows registering new objects.
 */
class SectionProviderRegistry : LoaderContract {
    private val providers = mutableMapOf<String, DetailsSectionProvider>()

    override val projection: List<String>
        get() {
            // The built-in styles come first and registered styles follow, so a style that is both
            // built in and registered appears twice.
            return DetailStyleType.getAllStyles().apply {
                addAll(providers.keys)
            }
        }

    override fun createLoader(style: String): DetailsSectionProvider? {
        return providers[style]
    }

    override fun registerLoader(
        style: String,
        detailsSectionProvider: DetailsSectionProvider,
    ) {
        // Registering a style again replaces the earlier provider.
        providers[style] = detailsSectionProvider
    }
}
