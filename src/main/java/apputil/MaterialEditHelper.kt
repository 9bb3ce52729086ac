/*
 * Finds picture files in the app's material_edit folder by suffix, in any letter case, and sorts
 * them by name.
 */
package apputil

import com.dralavo.commonutil.system.RuntimeContext
import java.io.File

/**
 * The pictures the user made in the material editor, kept under files/material_edit.
 */
object MaterialEditHelper {
    private val PICTURE_SUFFIXES = listOf(".jpg", ".jpeg", ".png", ".webp")

    fun getMaterialEditDir(): File = File(RuntimeContext.getContext().filesDir, "material_edit")

    /**
     * listFiles gives null for a missing folder, which becomes an empty list.
     */
    fun getMaterialEditImg(): List<File> =
        getMaterialEditDir().listFiles { file ->
            file.isFile && PICTURE_SUFFIXES.any { file.name.lowercase().endsWith(it) }
        }?.sortedBy { it.name } ?: emptyList()
}
