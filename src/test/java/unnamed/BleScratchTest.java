package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ble.StandInTool;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class BleScratchTest {
    static BleToolboxManager<BleAttributes> m;
    static int id;

    void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInTool.install(app);
        if (m == null) {
            id = BleToolbox.nextCustomMessageId();
            m = new BleToolboxManager<>("peripherals.json", app, dm -> {
                HashMap map = new HashMap();
                map.put(dm.findProfileByName("NEWTLM99S"), new AttributeType() {
                    public Class getAttrsClass() { return BleAttributes.class; }
                    public Object createAttrsInstance() { return new BleAttributes(); }
                    public boolean advertisementReceived(BleDeviceRecord d, ScanResult r) { return false; }
                    public void connected(BleDeviceRecord rec, BleDevice dev, BleToolbox tb) {
                        dev.subscribeCharacteristic("primary", "distance", v -> tb.sendCustomMessage(id, new String(v), rec));
                    }
                    public void disconnected(BleDeviceRecord d, BleToolbox t) { }
                });
                return map;
            });
        }
        m.stop();
        m.start();
        BleToolbox tb = m.getManager();
        List<String> msgs = new ArrayList<>();
        tb.addHandler(new Handler(Looper.getMainLooper(), msg -> { msgs.add(msg.what + ":" + ((BleToolbox.ToolboxMessage) msg.obj).payload); return true; }));
        List<BleDeviceRecord> found = new ArrayList<>();
        System.out.println("saved " + tb.getDevices().keySet());
        tb.startScan(rec -> found.add(rec));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("found " + found.size() + " msgs " + msgs);
        BleDeviceRecord rec = found.get(0);
        rec.getDevice().connect(false).get(5, TimeUnit.SECONDS);
        Thread.sleep(500);
        StandInTool.sendDistance(1.234);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("msgs " + msgs);
        tb.addDevice(rec).get(5, TimeUnit.SECONDS);
    }

    @Test public void a() throws Exception { run(); }
    @Test public void b() throws Exception { run(); }
}
