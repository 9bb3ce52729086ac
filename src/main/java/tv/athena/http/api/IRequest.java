package tv.athena.http.api;

import java.util.Map;

import tv.athena.http.api.callback.ICallback;

/**
 * T is the result type carried by the IResponse that execute() returns or that the callback
 * receives. Setters return the same request so calls can chain, except setBody, which returns
 * nothing. getHeaders and getHttpParams hand out mutable maps. execute() runs synchronously, while
 * enqueue() reports through the callback instead.
 */
public interface IRequest<T> {

    /**
     * Get request url.
     *
     * @return Request url.
     */
    String getUrl();

    /**
     * Set a new url.
     *
     * @param url IRequest url.
     * @return IRequest
     */
    IRequest<T> setUrl(String url);

    /**
     * Get request method.
     *
     * @return Request method.
     */
    String getMethod();

    /**
     * Get request headers.
     *
     * @return Headers in Map.
     */
    Map<String, String> getHeaders();

    /**
     * Get request header.
     *
     * @param name key
     * @return value
     */
    String getHeader(String name);

    /**
     * Get http params
     *
     * @return Request http params.
     */
    Map<String, String> getHttpParams();

    /**
     * Get http param
     *
     * @return http param.
     */
    String getHttpParam(String name);

    /**
     * Set the method for this request.
     *
     * @param method adjective for requests.
     */
    IRequest<T> setMethod(String method);

    /**
     * Add an HTTP header.
     *
     * @param name
     * @param value
     */
    IRequest<T> addHeader(String name, String value);

    /**
     * Batch to add header
     *
     * @param headers
     */
    IRequest<T> addHeaders(Map<String, String> headers);

    /**
     * @param name
     * @param value
     */
    IRequest<T> addHttpParam(String name, String value);

    /**
     * Batch to add http param
     * @param params
     */
    IRequest<T> addHttpParams(Map<String, String> params);

    /**
     * IRequest to set request body.
     *
     * @param body IRequest body.
     */
    void setBody(Object body);

    /**
     * IRequest synchronize;
     *
     * @return IResponse<T>
     */
    IResponse<T> execute();

    /**
     * IRequest asynchronize;
     *
     * @param callback ICallback for IRequest.
     */
    void enqueue(ICallback<T> callback);

    /**
     * IRequest is cancel
     *
     * @return Whether canceled.
     */
    boolean isCanceled();

    /**
     * Cancel this request.
     *
     * @return Whether succeed.
     */
    boolean cancel();
}
