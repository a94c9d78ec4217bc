/*
 * Runs a voice query loop inside a dialog. Each listening round gets a SettableFuture that the
 * SpeechRecognizer callbacks complete with the first recognized text or with an exception. That
 * future is chained on the main thread into a DialogflowTask request and then into
 * ResponseHandler, and LogErrorHandler takes any exception. A delayed main-thread Runnable fails
 * the round after ten seconds unless the round has already completed. The speech field is shared
 * by the callbacks, the timeout and startSpeechRecognition, which replaces it each round.
 * onCreateView must run first because it creates the recognizer.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.utils.voice.MyRecognitionTaskTimeoutException;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import ai.api.model.AIResponse;

/**
 * The voice assistant: listens, sends what was said to the agent through a DialogflowTask, shows the reply and
 * listens again. An error or a listening timeout leaves it idle until the microphone is tapped.
 */
public class VoiceAssistantDialog extends DialogFragment implements RecognitionListener {

    /**
     * Delay in milliseconds before listeningTimeout runs, counted from each startListeningTimeout
     * call.
     */
    private static final long LISTENING_TIMEOUT_MILLIS = 10000;

    AIService aiService;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posts to the main looper, so every chained future step below runs on the UI thread and may
     * touch views.
     */
    private final Executor mainThread = handler::post;
    private SpeechRecognizer recognizer;
    private SettableFuture<String> speech;
    private TextView stateView;
    private TextView replyView;

    private final Runnable listeningTimeout = new Runnable() {
        @Override
        public void run() {
            // setException returns false once speech already holds a result or an error, so the
            // recognizer is cancelled only when this timeout is what ends the round.
            if (speech != null && speech.setException(new MyRecognitionTaskTimeoutException())) {
                recognizer.cancel();
            }
        }
    };

    public static VoiceAssistantDialog newInstance() {
        return new VoiceAssistantDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_voice_assistant, container, false);
        stateView = view.findViewById(R.id.voice_state);
        replyView = view.findViewById(R.id.voice_reply);
        view.findViewById(R.id.voice_listen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen();
            }
        });
        // The recognizer and its listener are set up before the first listen(), since
        // startSpeechRecognition calls startListening on it.
        aiService = new AIService();
        recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        recognizer.setRecognitionListener(this);
        listen();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the pending timeout keeps it from calling cancel on the recognizer that is
        // destroyed next.
        handler.removeCallbacks(listeningTimeout);
        recognizer.destroy();
        super.onDestroyView();
    }

    private void listen() {
        try {
            // Any exception thrown while starting a round goes to the same LogErrorHandler used
            // for failed replies.
            new ReleaseAndReturn(this).apply(null);
        } catch (Exception e) {
            new LogErrorHandler(this).apply(e);
        }
    }

    /** Listens for one query and sends it to the agent; the reply is handled, then the dialog listens again. */
    ListenableFuture<AIResponse> startSpeechRecognition(final AIService service) {
        // The future is replaced every round, so the callbacks and the timeout act on the newest
        // round.
        speech = SettableFuture.create();
        showState(R.string.voice_listening);
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        ListenableFuture<AIResponse> reply = Futures.transformAsync(speech,
                query -> new DialogflowTask(service, query, null).startRequest(), mainThread);
        // The chain that shows the reply is started here but not returned; callers get only the
        // agent reply future, and a failure in either step reaches LogErrorHandler.
        Futures.catching(Futures.transformAsync(reply, new ResponseHandler(this), mainThread),
                Exception.class, new LogErrorHandler(this), mainThread);
        return reply;
    }

    AIService handleResponse(AIResponse response) {
        replyView.setText(response.getResult().getFulfillment().getSpeech());
        return aiService;
    }

    void startListeningTimeout() {
        // Removing first keeps at most one timeout pending, so calling this again restarts the ten
        // seconds.
        handler.removeCallbacks(listeningTimeout);
        handler.postDelayed(listeningTimeout, LISTENING_TIMEOUT_MILLIS);
    }

    void markIdle() {
        showState(R.string.voice_idle);
    }

    void showState(int text) {
        // stateView is null until onCreateView has inflated the layout.
        if (stateView != null) {
            stateView.setText(text);
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        handler.removeCallbacks(listeningTimeout);
        // A missing or empty result list is reported as the same timeout exception, so it is
        // handled like silence.
        if (texts != null && !texts.isEmpty()) {
            speech.set(texts.get(0));
        } else {
            speech.setException(new MyRecognitionTaskTimeoutException());
        }
    }

    @Override
    public void onError(int error) {
        // The timeout stays posted here; if it fires later, its setException returns false and it
        // does not cancel.
        speech.setException(new Exception("speech recognition error " + error));
    }

    /**
     * These callbacks do nothing; only onResults and onError complete the speech future.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
