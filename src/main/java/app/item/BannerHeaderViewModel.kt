/*
 * Holds a banner header's title, image URL and hidden flag as a value type. Equality and hashing
 * use the same three fields, so equal instances always hash alike.
 */
package app.item

/**
 * Banner header view model
 */
class BannerHeaderViewModel(val title: String?, val imageUrl: String?, val isHidden: Boolean) {
  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o !is BannerHeaderViewModel) return false

    if (title != o.title) return false
    // A null imageUrl equals only another null imageUrl; a non-null one must match by string
    // equality.
    if (if (imageUrl != null) imageUrl != o.imageUrl else o.imageUrl != null) return false
    if (isHidden != o.isHidden) return false

    return true
  }

  override fun hashCode(): Int {
    var result = if (title != null) title.hashCode() else 0
    result = 31 * result + if (imageUrl != null) imageUrl.hashCode() else 0
    // isHidden adds 1 or 0. For example, a null title, a null image and hidden true give
    // 31*(31*0+0)+1 = 1.
    result = 31 * result + if (isHidden) 1 else 0
    return result
  }

  override fun toString(): String {
    return "BannerHeaderViewModel(" +
        "title=$title, " +
        "imageUrl=$imageUrl, " +
        "isHidden=$isHidden)"
  }
}
