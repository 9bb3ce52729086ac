/*
 * Provides PushConfigService by building a Retrofit LocationApi through ApiCreator for a
 * caller-supplied base URL and forwarding location requests to it. init must be called first:
 * until then locationApi is null and getLocation returns null instead of calling the server.
 */
package com.dalvovio.push.service

import com.dalvovio.push.api.PushConfigService
import com.dalvovio.push.api.bean.LocationRsp
import com.fenlatra.net.ApiCreator
import com.fenlatra.net.Rsp
import retrofit2.http.GET
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PushConfigService::class)
class PushConfigServiceImpl: PushConfigService {
    var locationApi: LocationApi? = null
    override suspend fun getLocation(): Rsp<LocationRsp>? {
        return locationApi?.getLocation()
    }

    override fun init(baseUrl: String): PushConfigService {
        locationApi = ApiCreator.createService(LocationApi::class.java, baseUrl)
        return this
    }

    interface LocationApi {
        /**
         * With a leading slash, Retrofit resolves this path from the host root of the base URL and
         * ignores any path part the base URL has.
         */
        @GET("/misc/GetLocation")
        suspend fun getLocation(): Rsp<LocationRsp>
    }
}
