/*
 * Declares the two config HTTP calls; both target /configs/mob on whatever host is registered
 * under the AppConfig_EnvHost_Key mapping.
 */
package tv.athena.config.http

import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.Post

interface ConfigApi {
    @Get(baseUrlMapping = "AppConfig_EnvHost_Key",url = "/configs/mob")
    fun getConfigs(@GetParamMap data: Map<String, String>): IRequest<ConfigResponse>

    /**
     * Same endpoint as getConfigs, but the caller supplies the Content-Type header and the raw
     * body string.
     */
    @Post(baseUrlMapping = "AppConfig_EnvHost_Key",url = "/configs/mob")
    fun postConfigs(
        @Header(key = "Content-Type") contentType: String,
        @Body expendInfo: String
    ): IRequest<ConfigResponse>
}
