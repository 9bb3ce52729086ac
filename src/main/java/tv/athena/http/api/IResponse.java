/*
 * Describes what a finished HTTP call hands back: a status code, the response headers as a whole
 * map or by name, the parsed result of type T, and the IRequest that produced it. Only the status
 * code has a default, -1, so implementations must supply everything else.
 */
package tv.athena.http.api;

import java.util.Map;

public interface IResponse<T> {

    /*
     * Return the status code of this response.
     * 向服务端请求返回的状态码
     */
    default int getStatusCode() {
        // Default for implementations that report no status. MetricsRespInterceptor also reports
        // -1 when there is no response at all.
        return -1;
    }

    /*
     * Return the headers contained in a response.
     * 获取请求返回的头Map
     */
    Map<String, String> getHeaders();

    /*
     * Return header value of key;
     * 获取请求返回的某个固定头
     */
    String getHeader(String key);

    /*
     * Get the result of this request.
     */
    T getResult();

    /*
     * Return the request of this response.
     * 所属的请求
     */
    IRequest<T> getRequest();
}
