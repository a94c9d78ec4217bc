package unnamed;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Base of the per-tool attributes a driver keeps on its records and stores as JSON.
 */
@JsonAutoDetect
public class BleAttributes {
}
