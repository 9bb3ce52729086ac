/*
 * Tests the annotation-driven HTTP client. IHttpService.create turns ConfigCalls into an object
 * whose methods build requests from @Get's base-URL mapping and path, plus the @GetParamMap and
 * @GetParam arguments. execute() then fetches the stub config server's answer and parses it into
 * ConfigResponse.
 */
package tv.athena.http

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubservers.StubServers
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.athena.http.api.annotations.GetParamMap

@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StubServers.start()
        }
    }

    interface ConfigCalls {
        @Get(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
        fun configs(@GetParamMap params: Map<String, String>, @GetParam(key = "bssMode") mode: String): IRequest<ConfigResponse>

        @Get(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
        fun badParams(@GetParamMap params: Map<String, Int>): IRequest<ConfigResponse>
    }

    @Test
    fun annotatedCallIsBuiltFromItsMappingAndParamsAndParsed() {
        val api = Axis.getService(IHttpService::class.java)!!.create(ConfigCalls::class.java)
        val request = api.configs(mapOf("bssCode" to "iface"), "all")
        // The map's entries come before the @GetParam value in the query, as the expected string
        // shows.
        assertEquals("https://config.app-backend.example/configs/mob?bssCode=iface&bssMode=all", request.getUrl())
        // Values are encoded, so one holding '&', '=' or a space stays one parameter.
        assertEquals(
            "https://config.app-backend.example/configs/mob?bssCode=a%26b%3Dc&bssMode=all+x",
            api.configs(mapOf("bssCode" to "a&b=c"), "all x").getUrl()
        )
        // execute() reaches the server started in servers(); the !! fails the test if the answer
        // is null.
        val response = request.execute()!!
        assertEquals(200, response.statusCode)
        assertEquals("iface", response.result.bssCode)
        assertEquals("admob", response.result.configs["ad_platform"])
    }

    @Test
    fun mapParameterMustBeOfStrings() {
        val api = Axis.getService(IHttpService::class.java)!!.create(ConfigCalls::class.java)
        // The Int-valued map is rejected with IllegalArgumentException when badParams is called,
        // before any request is returned.
        assertThrows(IllegalArgumentException::class.java) { api.badParams(mapOf("bssCode" to 1)) }
    }
}
