/*
 * Identifies a recommendation target by a required type and an optional subtype, with Parcelable
 * support written by hand.
 */
package app.recommendations2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * The lint check is suppressed because CREATOR is declared manually in the companion object.
 */
@SuppressLint("ParcelCreator")
data class RecommendationObjectType(
    val type: String,
    val subtype: String? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(subtype)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecommendationObjectType> = object : Parcelable.Creator<RecommendationObjectType> {
            override fun createFromParcel(parcel: Parcel): RecommendationObjectType {
                // Fields are read in the order writeToParcel wrote them. The non-null assertion
                // throws if type was stored as null.
                return RecommendationObjectType(parcel.readString()!!, parcel.readString())
            }

            override fun newArray(size: Int): Array<RecommendationObjectType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
