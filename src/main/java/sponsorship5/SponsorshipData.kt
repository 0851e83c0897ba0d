/*
 * Holds sponsorship data as nested value types: a display configuration, a list of assets with
 * their images, and an expiry value. Each class defines equality by field values. Its hashCode
 * combines the same fields with a 31 multiplier, so equal objects hash alike and the types work as
 * keys and in comparisons. The defaults let an empty instance be built with no arguments.
 */
package sponsorship5

/**
 * With no arguments this gives Config(0), no assets and expires 0, and two such instances compare
 * equal.
 */
class SponsorshipData(
        val configuration: Config = Config(0),
        val assets: List<Asset> = emptyList(),
        val expires: Long = 0) {

    /**
     * Equality and hash depend only on displayInterval.
     */
    class Config(val displayInterval: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Config) return false
            if (displayInterval != other.displayInterval) return false
            return true
        }

        override fun hashCode(): Int {
            return displayInterval.hashCode()
        }

        override fun toString(): String {
            return "Config(displayInterval=$displayInterval)"
        }
    }

    class Asset(
            val images: List<Image>,
            val altText: String,
            val altTextColor: String,
            val link: String?,
            val color: String) {

        /**
         * Two images are equal only when url, width and height all match.
         */
        class Image(val url: String, val width: Int, val height: Int) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Image) return false
                if (url != other.url) return false
                if (width != other.width) return false
                if (height != other.height) return false
                return true
            }

            /**
             * For example, width 2 and height 3 give ((url.hashCode()*31)+2)*31+3, so swapping
             * width and height changes the hash.
             */
            override fun hashCode(): Int {
                var result = url.hashCode()
                result = 31 * result + width.hashCode()
                result = 31 * result + height.hashCode()
                return result
            }

            override fun toString(): String {
                return "Image(url=$url, width=$width, height=$height)"
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Asset) return false
            // List equality compares images element by element in order, using Image.equals, so
            // the same images in another order differ.
            if (images != other.images) return false
            if (altText != other.altText) return false
            if (altTextColor != other.altTextColor) return false
            if (link != other.link) return false
            if (color != other.color) return false
            return true
        }

        override fun hashCode(): Int {
            var result = images.hashCode()
            result = 31 * result + altText.hashCode()
            result = 31 * result + altTextColor.hashCode()
            // A null link hashes as 0, which keeps null links consistent with the null-aware
            // comparison in equals.
            result = 31 * result + (link?.hashCode() ?: 0)
            result = 31 * result + color.hashCode()
            return result
        }

        override fun toString(): String {
            return "Asset(images=$images, altText=$altText, altTextColor=$altTextColor, link=$link, color=$color)"
        }

    }

    override fun toString(): String {
        return "SponsorshipData(configuration=$configuration, assets=$assets, expires=$expires)"
    }

    /**
     * Nested equality goes through Config.equals and Asset.equals for each list element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SponsorshipData) return false

        if (configuration != other.configuration) return false
        if (assets != other.assets) return false
        if (expires != other.expires) return false

        return true
    }

    override fun hashCode(): Int {
        var result = configuration.hashCode()
        result = 31 * result + assets.hashCode()
        result = 31 * result + expires.hashCode()
        return result
    }

}
