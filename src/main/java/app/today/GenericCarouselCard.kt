/*
 * Card with header, body and button text plus the ViewIntent sent on tap; equality covers every
 * field.
 */
package app.today

data class GenericCarouselCard(
    override val id: Any,
    val header: String,
    val body: String,
    val action: String,
    val intent: ViewIntent,
) : IdentifiableItem {
    override fun toString(): String {
        return "GenericCarouselCardVM(id=$id, header=$header, body=$body, action=$action, intent=$intent)"
    }
}
