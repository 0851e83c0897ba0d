/*
 * Maps the push-tag service onto the Airship channel's tags, and every change goes through a tag
 * editor that is committed only by apply(). setTag routes single tags through setTagGroup, which
 * treats a prefix as a namespace of "prefix/tag" entries and replaces that namespace as a whole.
 * clearTagGroup instead acts on the named user. It does so only when isTagManagementEnabled and
 * the named-user config flag are both true.
 */
package app.airship

import android.annotation.SuppressLint
import features.AccountProvider
import app.config2.AppConfig
import app.pushtags2.PushTagService
import com.pritelor.core.model.ProductCore
import com.urbanairship.UAirship

class AirshipTagManager :
    PushTagService {
    @SuppressLint("RestrictedApi")
    override fun setTag(prefix: String, tag: String?) {
        // A null tag becomes a null set, which setTagGroup treats as removing every tag under the
        // prefix.
        setTagGroup(prefix, if (tag != null) setOf(tag) else null)
    }

    override fun setTagGroup(prefix: String, tags: Set<String?>?) {
        // Replace the channel tags under "prefix/" with the given ones
        UAirship.shared {
                val existingTags = it.channel.tags.filter {it.startsWith("$prefix/")}.toSet()
                val newTags = tags?.map { tag -> "$prefix/$tag" }?.toSet()
                // The edit is skipped when the sets match. For example, prefix "lang" with tags
                // {"en"} against existing {"lang/en"} compares equal, so nothing is applied. A
                // null newTags never equals the non-null existing set, so it always removes and
                // applies.
                if(existingTags != newTags) {
                    val updateEditor = it.channel.editTags().removeTags(existingTags)
                    if(newTags?.isNotEmpty() == true) {
                        updateEditor.addTags(newTags)
                    }
                    updateEditor.apply()
                }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setTags(tags: Set<String?>) {
        UAirship.shared {
            it.channel.editTags().addTags(tags).apply()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun removeTag(tag: String) {
        UAirship.shared {
            it.channel.editTags().removeTag(tag).apply()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun clearTag(tag: String) {
        UAirship.shared {
            it.channel.editTags().addTag(tag).apply()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun clearTagGroup(prefix: String?) {
        if(isTagManagementEnabled() && AppConfig.isUrbanAirshipNamedUserEnabled()) {
            UAirship.shared {
                prefix?.run {
                    it.getNamedUser().clearTagGroup(this)
                }
            }
        }
    }

    override fun removeTags(tags: Set<String>) {
        UAirship.shared {
            it.channel.editTags().removeTags(tags).apply()
        }
    }

    fun isTagManagementEnabled(): Boolean {
        // Reads the enabled flag from the account settings of the AccountProvider component held
        // by ProductCore.
        return ProductCore.getInstance().getComponent(AccountProvider::class.java).settings.isEnabled
    }

    companion object
}
