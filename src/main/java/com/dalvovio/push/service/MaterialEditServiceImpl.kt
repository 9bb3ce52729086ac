/*
 * Registers this class as the MaterialEditService implementation and returns the image list
 * straight from MaterialEditHelper, adding nothing of its own.
 */
package com.dalvovio.push.service

import apputil.MaterialEditHelper
import com.dalvovio.push.api.MaterialEditService
import java.io.File
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = MaterialEditService::class)
class MaterialEditServiceImpl : MaterialEditService{
    override fun getMaterialEditImg(): List<File> {
        return MaterialEditHelper.getMaterialEditImg()
    }
}
