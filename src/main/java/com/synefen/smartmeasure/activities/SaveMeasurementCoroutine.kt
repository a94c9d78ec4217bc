/*
 * Saves the activity's list of measurement details on the calling scope, then shows a success
 * dialog and invokes the callback on the main dispatcher. It checks the rows, creates or loads the
 * measure record, and copies its id, name, date and group into the activity's project model. It
 * then replaces every stored detail of that measure with the positive rows. Nothing is saved, and
 * the callback is not called, when the project, its name or the adapter is missing, or when the
 * checks fail.
 */
package com.synefen.smartmeasure.activities

import android.content.Context
import com.synefen.smartmeasure.domain.AllProjectModel
import com.synefen.smartmeasure.domain.MeasurementInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.MeasureDataSource
import unnamed.ResponseCallback
import unnamed.SuccessDialogFragment
import java.util.Date

internal fun CoroutineScope.saveMeasurement(
        activity: MeasurementListActivity,
        context: Context,
        callback: ResponseCallback<Unit>
) {
    var measureLabel = activity.project?.itemName ?: return
    val measures = activity.listAdapter?.measurementDetails ?: return

    // with multiple measures, every line after the first must be filled.
    val filteredMeasures = measures.filter { it.measure.toDouble() > 0 }
    var measuresInvalid = false
    if (1 < measures.size) {
        // Row 0 is skipped, so [0.0, 2.5] passes and only 2.5 is saved. A negative row passes this
        // check but is dropped by the filter.
        for (rn in 1 until measures.size) {
            if (measures[rn].measure.toDouble() == 0.0) {
                measuresInvalid = true
            }
        }
    }

    // An empty list matches neither branch, so it saves a measure that has no details.
    if (measures.size == 1 && measures[0].measure.toDouble() == 0.0) {
        return
    } else if (measures.size > 1 && measuresInvalid) {
        return
    }

    val datetime = Date()
    // A missing or non-numeric itemId creates a new record. Otherwise first() throws if no stored
    // measure has that id.
    var measureId: Int? = activity.project?.itemId?.toIntOrNull()
    var measure =
            if (measureId == null)
                MeasurementInfo()
            else
                MeasureDataSource(context).allMeasures.first { it._id == measureId }

    // update name and time stamp
    measure.name = measureLabel
    measure.updateDate = datetime

    if (measureId == null) {
        measureId = MeasureDataSource(context).addMeasure(measure).toInt()
        if (activity.project == null) {
            activity.project = AllProjectModel()
        }
    }
    // update the project model
    activity.project?.itemId = measureId.toString()
    activity.project?.itemName = measureLabel
    activity.project?.updateDate = datetime
    activity.project?.projectId = measure.groupId

    measure._id = measureId
    measure.name = measureLabel
    measure.updateDate = datetime
    MeasureDataSource(context).updateMeasure(measure)

    // Old details are deleted before the filtered rows are added, so saving twice does not
    // duplicate rows.
    val details = MeasureDataSource(context).getMeasureDetails(measureId)
    for (detail in details) {
        MeasureDataSource(context).deleteMeasureDetail(detail._id)
    }

    // Rows are stored in reverse list order, each tied to the measure id and given the same fixed
    // format value.
    filteredMeasures.reversed().forEach {
        it.measureId = measureId
        it.imperialFormat = "ft_32"
        MeasureDataSource(context).addMeasureDetail(it)
    }

    // The dialog and callback run on the main dispatcher, since showNow works through the
    // activity's FragmentManager.
    launch(Dispatchers.Main) {
        SuccessDialogFragment.newInstance()
                .showNow(
                        activity.supportFragmentManager,
                        "{MeasurementListAct}"
                )
        callback(Unit)
    }
}
