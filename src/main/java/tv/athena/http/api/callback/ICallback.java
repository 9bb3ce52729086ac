package tv.athena.http.api.callback;

import tv.athena.http.api.IRequest;
import tv.athena.http.api.IResponse;

/**
 * onFailure gets the original request, since a failed call may have no response to carry it.
 */
public interface ICallback<T> {

    /*
     * Return the response on callback.
     * 请求返回的回调
     *
     * @param response 请求返回的数据
     */
    void onResponse(IResponse<T> response);

    /*
     * Return throwable info that is going wrong.
     * 请求失败的回调
     *
     * @param request   请求的原参数
     * @param throwable 请求过程中出现的异常
     */
    void onFailure(IRequest<T> request, Throwable throwable);
}
