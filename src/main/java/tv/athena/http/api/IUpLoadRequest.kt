/*
 * Extends IRequest with one chainable setter for an upload progress listener.
 */
package tv.athena.http.api

import tv.athena.http.api.callback.IProgressListener

/**
 * A request whose body upload reports its progress.
 */
interface IUpLoadRequest<T> : IRequest<T> {
    fun setProgressListener(progressListener: IProgressListener): IUpLoadRequest<T>
}
