/*
 * Holds a tag name, an optional list of TagUser entries and an integer type, and can be passed
 * through a Parcel or Java serialization. Parcel reading and writing must keep the same field
 * order: tag, a presence flag, then the list size and entries, then type. Equality and hashing use
 * only tag and type, so two results with different lists compare equal. getLetter derives an
 * uppercase spelling of the tag and caches it in a transient field.
 */
package com.syvonix.finochat.model.tags

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.components.text.CharacterParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@SuppressLint("ParcelCreator")
class TagResult(
    @SerializedName("tag") val tag: String?,
    @SerializedName("result") val result: ArrayList<TagUser>?,
    @SerializedName("type") val type:Int) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TagResult> {
            override fun createFromParcel(parcel: Parcel): TagResult {
                // The int after the tag is the presence flag written by writeToParcel: non-zero
                // means a size and that many TagUser entries follow, zero means the list was null.
                return TagResult(
                        parcel.readString(),
                        if (parcel.readInt() != 0) {
                            parcel.run {
                                val size = readInt()
                                ArrayList<TagUser>(size).apply {
                                    repeat(size) {
                                        add(TagUser.CREATOR.createFromParcel(parcel))
                                    }
                                }
                            }
                        } else {
                            null
                        },
                        parcel.readInt())
            }

            override fun newArray(size: Int): Array<TagResult?> {
                return arrayOfNulls(size)
            }
        }

        const val  TAG_RESULT_TYPE_CUST = 1
        const val  TAG_RESULT_TYPE_SYS = 2
    }

    /**
     * Java deserialization skips both this field and its initializer, so it comes back null;
     * getLetter treats null like blank and recomputes.
     */
    @Transient
    private var firstLetter:String? = ""

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        return other is TagResult &&
                this.tag == other.tag && type == other.type
    }

    /**
     * A null tag is spelled as an empty string; if the spelling is blank, nothing useful is cached
     * and it is recomputed on every call.
     */
    fun getLetter() = if (firstLetter.isNullOrBlank()) {
        CharacterParser.getInstance().getSpelling(tag?.toLowerCase() ?: "").toUpperCase().also {
            firstLetter = it
        }
        firstLetter.orEmpty()
    } else {
        firstLetter.orEmpty()
    }

    /**
     * Agrees with equals by using only tag and type, e.g. a null tag with type 2 gives 2 * 31 =
     * 62.
     */
    override fun hashCode(): Int {
        if (tag != null){
            return tag.hashCode() + type.hashCode() * 31
        } else {
            return type.hashCode() * 31
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(tag)
            // Writing 1 or 0 first keeps a null list distinct from an empty one when read back.
            if(result != null) {
                writeInt(1)
                writeInt(result.size)
                result.forEach {
                    it.writeToParcel(parcel, 0)
                }
            }else{
                writeInt(0)
            }
            writeInt(type)
        }
    }
}
