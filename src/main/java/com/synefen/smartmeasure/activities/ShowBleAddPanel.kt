/*
 * Puts the measurement list's BLE area in its add state. It shows the add button, hides the tool
 * panel and paints the container dark gray, which reverses the changes made by showBleToolPanel.
 */
package com.synefen.smartmeasure.activities

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.synefen.smartmeasure.R

internal fun showBleAddPanel(activity: MeasurementListActivity) {
    val mAddToolButton = activity.findViewById(R.id.measurement_list_ble_add) as ImageView
    mAddToolButton.visibility = View.VISIBLE

    // set content
    val mToolPanel = activity.findViewById(R.id.measurement_list_ble_tool) as LinearLayout
    mToolPanel.visibility = View.GONE
    (activity.findViewById(R.id.measurement_list_ble_container) as FrameLayout).setBackgroundColor(
            activity.resources.getColor(R.color.sm_dark_gray)
    )
}
