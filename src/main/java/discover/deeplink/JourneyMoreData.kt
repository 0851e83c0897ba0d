package discover.deeplink

/**
 * What a "more activities" deep link names: the container's id, its title and the activity list.
 */
data class JourneyMoreData(
    val id: String,
    val title: String,
    val listId: String,
)
