/*
 * Declares the material edit service, which returns image files; @Keep stops shrinkers removing
 * it.
 */
package com.dalvovio.push.api

import androidx.annotation.Keep
import java.io.File

@Keep
interface MaterialEditService {

    fun getMaterialEditImg(): List<File>
}
