/*
 * Sorts BleDeviceRecord items newest updateDate first by comparing the arguments in swapped order.
 */
package com.synefen.smartmeasure.activities

import unnamed.BleDeviceRecord

internal class ValueComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int = compareValues(
            (o1 as BleDeviceRecord<*>).updateDate,
            (o as BleDeviceRecord<*>).updateDate)
}
