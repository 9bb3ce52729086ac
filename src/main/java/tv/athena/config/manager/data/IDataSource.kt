/*
 * Results come back through callbacks, and onError may be null, so sources must check it before
 * calling it.
 */
package tv.athena.config.manager.data

/**
 * Where configs come from (cache or server) and, for the cache, where they are kept.
 */
interface IDataSource {
    fun getConfigs(request: ConfigRequest, onResponse: (response: ConfigResponse) -> Unit, onError: ((t: Throwable?) -> Unit)?)

    fun updateConfigs(response: ConfigResponse)
}
