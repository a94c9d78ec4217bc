/*
 * Checks two MeasurementUtil helpers under Robolectric. checkBleState is run while Bluetooth, the
 * coarse location permission and the location providers are switched one at a time through their
 * shadows, and each answer is asserted as they change. sendItemInfo is sent a renamed item placed
 * in a new folder, and once the 212 reply arrives the stored picture reference is read back to
 * show that its name and group changed while its JSON did not.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BLE state answer and a request builder of MeasurementUtil. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelperRulesTest {

    @Test
    public void bleStateNamesTheFirstThingMissing() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter.getDefaultAdapter().disable();
        // With Bluetooth off, the Bluetooth answer is given before any permission is granted.
        assertEquals("BLE_NOT_ENABLED_EVENT", MeasurementUtil.checkBleState(app));
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("BLE_LOCATION_PERMISSION_DISABLED_EVENT", MeasurementUtil.checkBleState(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers are turned off so that no location source remains.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("BLE_LOCATION_SERVICES_DISABLED_EVENT", MeasurementUtil.checkBleState(app));
        // The network provider alone is enough for BLE_OK, while GPS stays off.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("BLE_OK", MeasurementUtil.checkBleState(app));
    }

    @Test
    public void movingAMarkupKeepsItsAnnotations() throws Exception {
        PictureReferenceInfo ref = new PictureReferenceInfo();
        ref.setName("wall");
        ref.setJson("[{\"label\":\"Door\"}]");
        int id = (Integer) SaveDispatcherTest.call(29, ref);
        String folder = SaveDispatcherTest.newFolder("Hall");

        AllProjectModel item = new AllProjectModel();
        item.itemId = String.valueOf(id);
        item.itemType = 2;
        item.itemName = "north wall";
        item.projectId = folder;
        boolean[] saved = new boolean[1];
        ValueWrapper store = new ValueWrapper(null);
        // The flag is set once a message with code 212 arrives, and the OR keeps it set whatever
        // messages come later.
        store.setHandler(new Handler(Looper.getMainLooper(), m -> saved[0] |= m.what == 212));
        MeasurementUtil.sendItemInfo(store, item);
        SaveDispatcherTest.await(() -> saved[0]);

        PictureReferenceInfo moved = (PictureReferenceInfo) SaveDispatcherTest.call(210, id);
        // The item's new name and folder are stored on the reference, and its JSON is left as it
        // was.
        assertEquals("north wall", moved.getName());
        assertEquals(folder, moved.getGroupId());
        assertEquals("[{\"label\":\"Door\"}]", moved.getJson());
    }
}
