/*
 * Starts the system prompt that asks to enable Bluetooth; the user's answer is delivered to the
 * pairing screen's activity result under request code 10.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class BluetoothEnableListener implements View.OnClickListener {
    public BluetoothEnableListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Ask the user to turn Bluetooth on
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10);
    }

    private final BluePairingActivity activity;
}
