/*
 * Describes one discover container: its identity, ordering, text, display settings, and an
 * optional action and image.
 */
package discover2

/**
 * Only id, type, sortOrder and title are non-null; every other field may be null.
 */
data class DiscoverContainerDTO(
    val id : String,
    val type : String,
    val sortOrder : Int ,
    val title : String,
    val subtitle: String?,
    val bgColor: String?,
    val maxVisibleCount: Int?,
    val objectType: String?,
    val objectSubtype: String?,
    val detailsDisplayType: String?,
    val source: String?,
    val timeframe: String?,
    val action: DiscoverActionDTO?,
    val image: DiscoverImageDTO?,
    val listId: String?
)
