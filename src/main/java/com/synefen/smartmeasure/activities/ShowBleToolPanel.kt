/*
 * Puts the measurement list's BLE area in its one-device state. It hides the add button and fills
 * the tool panel with the record's alias name and image. It then colours the container and the
 * connection icon from the shared toolbox entry keyed by the activity's connected address. That
 * lookup does not use the passed record, so the status shown follows whichever device is at that
 * address.
 */
package com.synefen.smartmeasure.activities

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.synefen.smartmeasure.R
import com.synefen.smartmeasure.ble.BlueBLEConstants
import unnamed.BleDeviceRecord
import unnamed.BleToolbox
import unnamed.MeasurementUtil

internal fun showBleToolPanel(activity: MeasurementListActivity, tool: BleDeviceRecord<*>) {
    val mAddToolButton = activity.findViewById(R.id.measurement_list_ble_add) as ImageView
    mAddToolButton.visibility = View.GONE

    // populate content
    val mToolPanel = activity.findViewById(R.id.measurement_list_ble_tool) as LinearLayout
    mToolPanel.visibility = View.VISIBLE
    (activity.findViewById(R.id.measurement_tool_name) as TextView).text =
            MeasurementUtil.getDeviceAliasName(tool.userLabel)
    (activity.findViewById(R.id.measurement_tool_image) as ImageView).setImageDrawable(
            MeasurementUtil.getDrawableByName(tool.imageName)
    )
    val mBleToolbox: BleToolbox<*> = BlueBLEConstants.getBleToolbox()
    // An address absent from the device map gives null, which selects the gray, inactive branch
    // below.
    val bleTool = mBleToolbox.devices[activity.connectedAddress]
    // Blue and the active icon appear only for a known device with isConnected set; otherwise gray and
    // inactive.
    val resourceId = if (bleTool != null && bleTool.isConnected)
        R.color.sm_active_connection_blue
    else
        R.color.sm_dark_gray
    (activity.findViewById(R.id.measurement_list_ble_container) as FrameLayout).setBackgroundColor(
            activity.resources.getColor(resourceId)
    )

    // This uses the same test as the background colour, so the icon and colour always agree.
    val connectionResourceId = if (bleTool != null && bleTool.isConnected)
        R.drawable.ic_active_connection
    else
        R.drawable.ic_inactive_connection
    (activity.findViewById(R.id.measurement_tool_connection_status) as ImageView).setImageResource(
            connectionResourceId
    )
}
