/*
 * Turns a ConfigRequest into a ConfigApi call through the IHttpService found in Axis and returns
 * its IRequest. Both paths take their fields from praseRequestMap.
 */
package tv.athena.config.http

import org.json.JSONObject

import tv.athena.config.manager.data.ConfigRequest
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.util.FP

object ConfigRepository {


    /**
     * Non-empty extendInfo switches from GET with query parameters to a POST with a JSON body. The
     * request params become top-level fields and extendInfo is nested as an object.
     */
    fun requestConfigs(request: ConfigRequest): IRequest<ConfigResponse> {
        return if (!FP.empty(request.extendInfo)) {
            val json = JSONObject()
            // Values go in as strings, bssVersion too, so version 12 becomes the JSON string "12"
            // and not a number.
            for ((key, value) in request.praseRequestMap()) {
                json.put(key, value)
            }
            // JSONObject throws JSONException when extendInfo is not a JSON object, so a malformed
            // string fails here before any request is made.
            json.put("extendInfo", JSONObject(request.extendInfo))
            // Fails with a null-pointer error if no IHttpService is registered in Axis.
            val service = Axis.getService(IHttpService::class.java)!!
            val api = service.create(ConfigApi::class.java)
            // The JSON text is the body, and its content type goes in as the first argument.
            api.postConfigs("application/json", json.toString())
        } else {
            val service = Axis.getService(IHttpService::class.java)!!
            val api = service.create(ConfigApi::class.java)
            // GET sends only the flat map, since with an empty extendInfo there is nothing more to
            // add.
            api.getConfigs(request.praseRequestMap())
        }

    }

}
