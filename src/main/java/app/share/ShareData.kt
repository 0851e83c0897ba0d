/*
 * Parcelable bundle of what a share shows: a thumbnail bitmap, title, optional event and app
 * labels, subtitle labels and a link. Parceling is written by hand, so writeToParcel and
 * ShareDataCreator.createFromParcel must use the same field order. Each optional label is preceded
 * by a 0/1 presence flag, and the subtitle list by its size. Label follows the same scheme for its
 * optional icon.
 */
package app.share

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class ShareData(
    val thumbnail: Bitmap,
    val title: String,
    val eventName: Label?,
    val appName: Label?,
    val subtitles: List<Label>,
    val link: String,
) : Parcelable {
    /**
     * The write order is thumbnail, title, eventName, appName, subtitle count and items, then
     * link. Any change must be mirrored in ShareDataCreator, or every later field is read
     * misaligned.
     */
    public override fun writeToParcel(destination: Parcel, flags: Int) {
        destination.writeParcelable(thumbnail, flags)
        destination.writeString(title)
        // The flag tells the reader whether a Label record follows: 0 means null with no record,
        // and 1 means a record comes next.
        if (eventName == null) {
            destination.writeInt(0)
        } else {
            destination.writeInt(1)
            eventName.writeToParcel(destination, flags)
        }
        if (appName == null) {
            destination.writeInt(0)
        } else {
            destination.writeInt(1)
            appName.writeToParcel(destination, flags)
        }
        // Labels carry no terminator, so the count tells the reader how many records to read; an
        // empty list writes just 0.
        destination.writeInt(subtitles.size)
        subtitles.forEach { subtitle -> subtitle.writeToParcel(destination, flags) }
        destination.writeString(link)
    }

    data class Label(
        val icon: Int? = null,
        val text: String? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(destination: Parcel, flags: Int) {
            // An Int? cannot be written directly, so a flag comes first: icon 5 is written as 1
            // then 5, and null as just 0.
            if (icon == null) {
                destination.writeInt(0)
            } else {
                destination.writeInt(1)
                destination.writeInt(icon)
            }
            destination.writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Label> = LabelCreator()
        }

        class LabelCreator : Parcelable.Creator<Label> {
            override fun createFromParcel(source: Parcel): Label {
                // Arguments are evaluated in order, so the flag is read first, then the optional
                // icon, then the text.
                return Label(
                    icon = if (source.readInt() == 0) null else source.readInt(),
                    text = source.readString(),
                )
            }

            override fun newArray(size: Int): Array<Label?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareData> = ShareDataCreator()
    }

    class ShareDataCreator : Parcelable.Creator<ShareData> {
        public override fun createFromParcel(source: Parcel): ShareData {
            // Throws NullPointerException if the parcel held null here; writeToParcel writes these
            // from non-null properties.
            val thumbnail: Bitmap = source.readParcelable(ShareData::class.java.classLoader)!!
            val title : String = source.readString()!!
            val eventName : Label? = if (source.readInt() == 0) null else Label.CREATOR.createFromParcel(source)
            val appName : Label? = if (source.readInt() == 0) null else Label.CREATOR.createFromParcel(source)
            val subtitleCount = source.readInt()
            val subtitles = mutableListOf<Label>()
            for (i in 0 until subtitleCount) {
                subtitles.add(Label.CREATOR.createFromParcel(source))
            }
            // Read last to match writeToParcel; this value is passed as link.
            val dateTimeCompany : String = source.readString()!!
            return ShareData(thumbnail, title, eventName, appName, subtitles, dateTimeCompany)
        }

       override fun newArray (size : Int) : Array<ShareData?> {
            return arrayOfNulls(size)
       }
    }
}
