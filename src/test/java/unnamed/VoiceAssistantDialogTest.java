/*
 * Opens the voice assistant dialog from the home screen and feeds it recognizer events through
 * Robolectric's SpeechRecognizer shadow. open() sets the session flags and grants the audio and
 * location permissions, builds BlueLandingActivity, shows the voice controls and clicks the voice
 * button, then finds the dialog by its tag. The tests read the dialog's state and reply text
 * views. A recognized phrase is answered with "You asked: ..." and listening starts again, while
 * an error, or eleven seconds of listening with no result, leaves the dialog idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.BlueLandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubs.dialogflow.DialogflowServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantDialogTest {

    /** Home's voice button, with the voice add-on shown and the audio and location permissions given. */
    private VoiceAssistantDialog open() throws Exception {
        // DialogflowServer is installed before the home screen is built, so it is ready when the
        // first query is sent.
        DialogflowServer.install();
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.markLandingSeen();
        session.setCoachingComplete();
        session.setOnboardingCompleted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION);
        BlueLandingActivity home = Robolectric.setupActivity(BlueLandingActivity.class);
        home.setCabinetViewsVisibility(View.VISIBLE);
        home.findViewById(R.id.cabinet_open_voice).performClick();
        // Lets two seconds of the looper's clock pass, so that the dialog is added and its
        // recognizer is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (VoiceAssistantDialog) home.getSupportFragmentManager().findFragmentByTag("{VoiceAssistantDiaFrag}");
    }

    private static String text(VoiceAssistantDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aSpokenQueryIsAnsweredAndTheDialogListensAgain() throws Exception {
        VoiceAssistantDialog dialog = open();
        // The latest recognizer is the one the dialog started when it opened.
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("how long is the wall")));
        shadowOf(first).triggerOnResults(results);
        // The reply is polled for up to 100 times 20 ms, and the loop stops at the first non-empty
        // text.
        for (int i = 0; i < 100 && text(dialog, R.id.voice_reply).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("You asked: how long is the wall", text(dialog, R.id.voice_reply));
        // After answering, the dialog is back in the listening state.
        assertEquals(dialog.getString(R.string.voice_listening), text(dialog, R.id.voice_state));
    }

    @Test
    public void anErrorOrATimeoutLeavesTheDialogIdle() throws Exception {
        VoiceAssistantDialog dialog = open();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog.getString(R.string.voice_idle), text(dialog, R.id.voice_state));

        // The listen button starts listening again, and eleven seconds without results bring the
        // dialog back to idle.
        dialog.getView().findViewById(R.id.voice_listen).performClick();
        assertEquals(dialog.getString(R.string.voice_listening), text(dialog, R.id.voice_state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(dialog.getString(R.string.voice_idle), text(dialog, R.id.voice_state));
    }
}
