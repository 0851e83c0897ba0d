/*
 * Shows a type phrase from the "type_phrase" entry of the data map, coloured by the current object
 * type. bindView must come first to find the label. setCurrentType should precede bindData, which
 * uses the stored type (session until changed).
 */
package app.cards2

import android.view.View
import android.widget.TextView
import app.content.Theme
import app.schedule.ColorResources
import app.schedule.IdResources
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ObjectTypes
import viewutil.show

class TypePhraseCard : CardBinder {

    private var currentType: ObjectType = ObjectTypes.session
    private lateinit var itemView: View
    private lateinit var typePhraseLabel: TextView

    override fun bindView(view: View) {
        itemView = view
        typePhraseLabel = itemView.findViewById(IdResources.tv_extra_phrase_label)
    }

    override fun bindData(data: Map<String, Any?>?) {
        // A missing or null entry leaves the label untouched. Any other value is shown through its
        // toString.
        if (data?.containsKey("type_phrase") == true && data["type_phrase"] != null) {
            bindTypePhrase(currentType, data["type_phrase"]?.toString() ?: "")
        }
    }

    fun bindTypePhrase(type: ObjectType, typePhrase: String) {
        with(typePhraseLabel) {
            text = typePhrase
            contentDescription = typePhrase
            // Only lockedSession gets the locked text colour; every other type uses the default.
            setTextColor(Theme.getColor(context, when (type) {
                ObjectTypes.lockedSession -> ColorResources.locked_text
                else -> ColorResources.default_text
            }))
            show()
        }
    }

    fun setCurrentType(type: ObjectType) {
        this.currentType = type
    }
}
