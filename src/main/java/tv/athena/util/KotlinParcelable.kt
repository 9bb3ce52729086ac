/*
 * A Parcelable whose describeContents always returns 0, leaving only writeToParcel to implement.
 */
package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * @DES    Kotlin 实现 Parcelable
 */

interface KotlinParcelable: Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
}
