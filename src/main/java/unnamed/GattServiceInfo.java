/*
 * Plain data holder for a GATT service: its uuid, name, and maps of characteristics and
 * descriptors.
 */
package unnamed;

import java.util.HashMap;

public final class GattServiceInfo {
   public String uuid;
   public String name;
   public HashMap<String, Characteristic> characteristics;
   public HashMap<String, Characteristic> descriptors;
 }
