/*
 * Runnable that puts the voice assistant dialog, held in manager, into its answering state.
 */
package unnamed;

/**
 * Shows that the assistant is answering.
 */
final class ShowDialogTask implements Runnable {
    private final VoiceAssistantDialog manager;

    ShowDialogTask(VoiceAssistantDialog fragment) {
        manager = fragment;
    }

    @Override
    public void run() {
        manager.showState(com.synefen.smartmeasure.R.string.voice_answering);
    }
}
