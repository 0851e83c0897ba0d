/*
 * Describes which surveys to fetch; the linked object and parent may be absent.
 */
package survey4

data class SurveyLink(
    val linkType: String,
    val surveyType: String,
    val linkedObject: LinkedObject? = null,
    val linkParent: String? = null
)
