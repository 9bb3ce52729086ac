/*
 * Rationale that shows nothing and calls the executor's execute() at once, so the request goes on
 * without a prompt.
 */
package tv.athena.util.permissions.request

import android.content.Context
import tv.athena.util.permissions.helper.IRationale

class DefaultRationale<T> : IRationale<T> {
    override fun showRationale(context: Context, data: T, executor: IRequestExecutor) {
        executor.execute()
    }
}
