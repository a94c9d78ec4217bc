/*
 * Chain step that ignores its input, starts the listening timeout, marks the dialog idle, then
 * returns the speech recognition future started with the dialog's aiService.
 */
package unnamed;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

final class ReleaseAndReturn implements AsyncFunction {
    private final VoiceAssistantDialog manager;
    
    @Override
    public final ListenableFuture apply(Object r) {
        manager.startListeningTimeout();
        manager.markIdle();
        return manager.startSpeechRecognition(manager.aiService);
    }

    ReleaseAndReturn(VoiceAssistantDialog fragment) {
        manager = fragment;
    }
}
