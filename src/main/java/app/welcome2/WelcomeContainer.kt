/*
 * Holds one welcome card for the discover list: text, colours, an action link and an image, plus
 * the sortOrder and type that DiscoverContainer requires. The class and its two nested holders
 * hand-write equals, hashCode and toString over every constructor property, giving them value
 * semantics like a data class. Container equality depends on the nested action and image comparing
 * by value, which their own equals supply.
 */
package app.welcome2

import app.discover.DiscoverContainer
import recommendation.model.RecommendationType

class WelcomeContainer(
        val id: String,
        override val sortOrder: Int,
        val title: String,
        override val type: RecommendationType,
        val subtitle: String,
        val bgColor: String,
        val action: WelcomeAction,
        val image: WelcomeImage
) : DiscoverContainer {
    /**
     * Button text and link target; two actions are equal only when both strings match.
     */
    class WelcomeAction(
            val text: String,
            val link: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WelcomeAction) return false

            if (text != other.text) return false
            if (link != other.link) return false

            return true
        }

        /**
         * Combines both fields with the multiplier 31, so actions that compare equal always hash
         * alike, as equals requires.
         */
        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + link.hashCode()
            return result
        }

        override fun toString(): String {
            return "WelcomeAction(text=$text, link=$link)"
        }


    }

    class WelcomeImage(
            val url: String,
            val height: Int,
            val width: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WelcomeImage) return false

            if (url != other.url) return false
            if (height != other.height) return false
            if (width != other.width) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            // Height and width are Ints, so they are added directly without hashCode; for a url
            // hash h, height 100 and width 50 the result is 31*(31*h+100)+50.
            result = 31 * result + height
            result = 31 * result + width
            return result
        }

        override fun toString(): String {
            return "WelcomeImage(url=$url, height=$height, width=$width)"
        }


    }

    /**
     * Compares all eight properties in declaration order, delegating action and image to their
     * value-based equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WelcomeContainer) return false

        if (id != other.id) return false
        if (sortOrder != other.sortOrder) return false
        if (title != other.title) return false
        if (type != other.type) return false
        if (subtitle != other.subtitle) return false
        if (bgColor != other.bgColor) return false
        if (action != other.action) return false
        if (image != other.image) return false

        return true
    }

    /**
     * Folds in the same eight properties as equals, so equal containers share a hash; Int overflow
     * simply wraps, which does not affect hashing.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + sortOrder
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + bgColor.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + image.hashCode()
        return result
    }

    override fun toString(): String {
        return "WelcomeContainer(id=$id, sortOrder=$sortOrder, title=$title, type=$type, subtitle=$subtitle, bgColor=$bgColor, action=$action, image=$image)"
    }


}
