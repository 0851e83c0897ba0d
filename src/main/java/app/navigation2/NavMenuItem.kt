/*
 * Holds one visible menu entry, including its position among all visible entries.
 */
package app.navigation2

import android.net.Uri

data class NavMenuItem(
    val id: Int,
    val icon: String,
    val title: String,
    val uri: Uri,
    val options: String,
    val index: Int
)
