/*
 * Supplies a TimeZone together with a name string for the zone.
 */
package unnamed;

import java.util.TimeZone;

public interface TimeZoneSource{

    TimeZone getTimeZone();
    String getZoneName();

}
