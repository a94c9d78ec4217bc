/*
 * Predicate that accepts a measurement detail only when its measure, read as a Double, exceeds
 * zero.
 */
package com.synefen.smartmeasure.activities

import com.synefen.smartmeasure.domain.MeasurementDetail

internal object HasMeasureFilter : (MeasurementDetail) -> Boolean {
    override operator fun invoke(detail: MeasurementDetail): Boolean {
        return detail.measure.toDouble() > 0
    }
}
