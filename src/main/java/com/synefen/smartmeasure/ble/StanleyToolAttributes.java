package com.synefen.smartmeasure.ble;

import unnamed.BleAttributes;

/**
 * Attributes of a laser measurer or light; stored as JSON in custom_attrs.
 */
public class StanleyToolAttributes extends BleAttributes {
}
