/*
 * Fetches configs over HTTP through ConfigRepository and turns its asynchronous callback into the
 * IDataSource success and error lambdas.
 */
package tv.athena.config.manager.data

import tv.athena.config.http.ConfigRepository
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class CloudApiSource : IDataSource {

    override fun getConfigs(request: ConfigRequest, onResponse: (response: ConfigResponse) -> Unit, onError: ((t: Throwable?) -> Unit)?) {
        ConfigRepository.requestConfigs(request).enqueue(object : ICallback<ConfigResponse> {
            override fun onFailure(request: IRequest<ConfigResponse>, e: Throwable?) {
                onError?.invoke(e)
            }

            override fun onResponse(response: IResponse<ConfigResponse>) {
                // A response with no result body goes to onError, so onResponse only ever receives
                // a non-null ConfigResponse.
                response.result?.let {
                    onResponse.invoke(it)
                } ?: onError?.invoke(Exception("ConfigResponse is null"))
            }
        })
    }

    override fun updateConfigs(response: ConfigResponse) {
        // This source is read-only; ConfigDataProvider writes only to the cache source.
        throw RuntimeException("Not Support operation")
    }

}
