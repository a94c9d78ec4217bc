/*
 * Turns an exception into a null result after marking the voice dialog idle and logging the
 * exception's text.
 */
package unnamed;

import com.google.common.base.Function;

import android.util.Log;

final class LogErrorHandler implements Function {
    private final VoiceAssistantDialog manager;
    
    @Override
    public final Object apply(Object th) {
        final Exception exception = (Exception) th;
        manager.markIdle();
        Log.e("{VoiceAssistantDiaFrag}", exception.toString());
        return null;
    }

    LogErrorHandler(VoiceAssistantDialog fragment) {
        manager = fragment;
    }
}
