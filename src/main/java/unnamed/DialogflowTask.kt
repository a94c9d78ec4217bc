/*
 * Runs one Dialogflow text query in a background coroutine and exposes its result as a
 * ListenableFuture. startRequest builds the request from the user's speech, queries the agent and
 * sends the response or any thrown exception to responseCallback. cancel stops both the coroutine
 * and that callback.
 */
package unnamed

import ai.api.model.AIRequest
import ai.api.model.AIResponse

import android.util.Log

import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Task wrapper with operations needed for communicating with Dialogflow convenient form.
 */
internal class DialogflowTask(private val agent: AIService, private val userSpeech: String, private val callback: ServiceCallback?) : BaseTask<AIResponse>() {

    private var job: Job? = null

    fun startRequest(): ListenableFuture<AIResponse> {
        Log.d("{MyDialogflowTask}", "{MyDialogflowTask} start: $userSpeech")
        job = GlobalScope.launch {
            try {
                val request = AIRequest()

                request.setQuery(userSpeech)

                // If a cancel handle is set, it is invoked once, after the query text is set and
                // before the agent is queried.
                cancelHandle?.invoke()

                val response = agent.query(request, callback)


                Log.d("{MyDialogflowTask}", "{MyDialogflowTask} complete")

                responseCallback.onResponse(response)

            } catch (e: Exception) {
                responseCallback.onError(e)
            }
        }

        // execute() runs right after the launch, so the future is returned while the query may
        // still be running.
        return execute()
    }


    override fun cancel() {
        job?.cancel(null)
        responseCallback.cancel(null)
    }


    companion object
}
