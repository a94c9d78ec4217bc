package unnamed;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Success and failure of the disconnect are handled alike. A tool that is present and not connected
 * has its disconnected flag cleared and gets a pairing prompt. The retry dialog closes in every
 * case.
 */
final class ConnectionCallback implements FutureCallback {

    final BlueBaseFragment fragment;
    final BleDeviceRecord tool;
    final BottomAlertDialogFragment dialog;

    ConnectionCallback(final BlueBaseFragment fragment,
                       final BleDeviceRecord tool,
                       final BottomAlertDialogFragment dialog) {
        this.fragment = fragment;
        this.tool = tool;
        this.dialog = dialog;
    }


    @Override
    public final void onSuccess(final Object o) {
        dismissIfValid();
    }

    @Override
    public final void onFailure(final Throwable t) {
        dismissIfValid();
    }

    private void dismissIfValid() {
        if (tool != null && !tool.connected) {
            tool.getDevice().setDisconnected(false);
            fragment.showPairingDialog(tool);
        }
        dialog.dismissAllowingStateLoss();
    }
}
