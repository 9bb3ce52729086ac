/*
 * Supplies the material-edit service's images as files, or null when that service is not
 * registered.
 */
package com.dalvovio.push

import app.push.FileProvider
import com.dalvovio.push.api.MaterialEditService
import java.io.File
import tv.athena.core.axis.Axis

class MaterialImageProvider : FileProvider {

    override fun getFiles(): List<File>? {
        return Axis.getService(MaterialEditService::class.java)?.getMaterialEditImg()
    }
}
