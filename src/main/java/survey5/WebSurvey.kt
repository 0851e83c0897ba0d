/*
 * Holds one web survey's title, completion flag and URL.
 */
package survey5

data class WebSurvey(val title: String, val isComplete: Boolean, val url: String)
