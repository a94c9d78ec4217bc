package unnamed

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

/**
 * A task whose result arrives through [responseCallback]; [execute] hands out the future of that result.
 */
abstract class BaseTask<T> {

    /** Called by the task just before it sends its request. */
    var cancelHandle: (() -> Unit)? = null

    protected val responseCallback = Callback<T>()

    protected fun execute(): ListenableFuture<T> = responseCallback.future

    open fun cancel() {
        responseCallback.cancel(null)
    }

    class Callback<T> {
        val future: SettableFuture<T> = SettableFuture.create()

        fun onResponse(response: T) {
            future.set(response)
        }

        fun onError(e: Exception) {
            future.setException(e)
        }

        fun cancel(reason: Any?) {
            future.cancel(false)
        }
    }
}
