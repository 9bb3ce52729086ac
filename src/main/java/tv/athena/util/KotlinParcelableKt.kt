/*
 * Offers Parcel helpers. One builds a Creator from a reading lambda. The other pair stores a
 * Boolean as an Int, and any nonzero Int reads back as true.
 */
@file:JvmName("KotlinParcelableKt")

package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * @DES    提供一些 Parcel 工具方法来简化 Parcelable 的创建
 */
inline fun <reified T : Parcelable> parcelableCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> {
    return object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = create(source)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls<T>(size)
    }
}

fun Parcel.readBoolean(): Boolean {
    return this.readInt() != 0
}

fun Parcel.writeBoolean(value: Boolean) {
    this.writeInt(if (value) 1 else 0)
}
