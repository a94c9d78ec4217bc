/*
 * Chain step for an AIResponse. When getActivity() returns an activity, it posts ShowDialogTask to
 * the UI thread. It then starts speech recognition on whatever handleResponse returns, and that
 * future becomes the result.
 */
package unnamed;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import ai.api.model.AIResponse;

final class ResponseHandler implements AsyncFunction {
    private final VoiceAssistantDialog manager;

    @Override
    public final ListenableFuture apply(Object resp) {
        final AIResponse response = (AIResponse) resp;
        if (manager.getActivity() != null) {
            manager.getActivity().runOnUiThread(new ShowDialogTask(manager));
        }
        return manager.startSpeechRecognition(manager.handleResponse(response));
    }

    ResponseHandler(VoiceAssistantDialog fragment) {
        manager = fragment;
    }
}
