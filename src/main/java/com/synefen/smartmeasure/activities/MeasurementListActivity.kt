/*
 * Screen for editing one measurement file as a list of rows, filled from an on-screen keypad and
 * from laser readings. onCreate loads the rows through MeasureDataSource when the passed model's
 * itemId is an integer, otherwise it starts with an empty list, and it routes keypad taps to
 * whichever keypadListener is set. Between onResume and onPause the screen is registered as a
 * handler on the shared BleToolbox; its messages switch the tool panel and write readings into the
 * adapter's current row. save marks empty rows, then saves on an IO coroutine and finishes the
 * screen from the completion block.
 */
package com.synefen.smartmeasure.activities

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.synefen.smartmeasure.R
import com.synefen.smartmeasure.SMApp
import com.synefen.smartmeasure.ble.BlueBLEConstants
import com.synefen.smartmeasure.domain.AllProjectModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.BleToolbox
import unnamed.FractionListener
import unnamed.KeypadListener
import unnamed.MeasureDataSource
import unnamed.MeasurementAdapter
import unnamed.MeasurementFractionAdapter
import unnamed.MeasurementViewHolder

/**
 * A list of measurements typed on the keypad (metres, or feet, inches and a fraction), saved as
 * one measurement file. Extras: "object" (AllProjectModel); its itemId marks a file to edit.
 */
class MeasurementListActivity : AppCompatActivity(), Handler.Callback {
    /**
     * Comes from the "object" extra. When the extra is missing it is null, so the title is null
     * and the list starts empty.
     */
    @JvmField var project: AllProjectModel? = null
    @JvmField var listAdapter: MeasurementAdapter? = null
    /**
     * Set when a laser reading is written into a row and cleared when a save completes.
     */
    @JvmField var hasUnsavedChanges = false
    /**
     * Keypad taps are ignored while this is null.
     */
    @JvmField var keypadListener: KeypadListener? = null
    @JvmField var unitListener: FractionListener? = null
    /**
     * Address of the tool whose panel is showing. A disconnect message switches back to the add
     * panel only when its address matches this one.
     */
    @JvmField var connectedAddress: String? = null
    /**
     * A new Handler is created in each onResume and removed in onPause, so toolbox messages reach
     * this screen only between those two calls.
     */
    private var uiHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measurement_list)
        project = intent.getSerializableExtra("object") as AllProjectModel?
        title = project?.itemName
        // toIntOrNull turns a missing or non-numeric itemId such as "abc" into null, which leaves
        // the list empty.
        val id = project?.itemId?.toIntOrNull()
        listAdapter = MeasurementAdapter(this, if (id == null) ArrayList() else MeasureDataSource(this).getMeasureDetails(id))
        findViewById<RecyclerView>(R.id.measurement_list).apply {
            layoutManager = LinearLayoutManager(this@MeasurementListActivity)
            adapter = listAdapter
        }
        findViewById<RecyclerView>(R.id.fraction_picker).apply {
            // Eight columns hold the fraction buttons taken from R.array.inch_fractions.
            layoutManager = GridLayoutManager(this@MeasurementListActivity, 8)
            adapter = MeasurementFractionAdapter(this@MeasurementListActivity, resources.getStringArray(R.array.inch_fractions).toList())
        }
        val keypad = findViewById<GridLayout>(R.id.measurement_keyboard)
        val keyListener = View.OnClickListener { key ->
            val listener = keypadListener ?: return@OnClickListener
            // Keys are told apart by view id. Any key other than the separator and backspace must
            // be a TextView whose label parses as an Int ("7" gives 7); any other label throws
            // NumberFormatException.
            when (key.id) {
                R.id.measurement_keyboard_separator -> listener.onLoadStarted()
                R.id.measurement_keyboard_backspace -> listener.onLoadFinished()
                else -> listener.onLoadProgress((key as TextView).text.toString().toInt())
            }
        }
        // Every direct child of the grid gets the same listener.
        for (i in 0 until keypad.childCount) keypad.getChildAt(i).setOnClickListener(keyListener)
        findViewById<View>(R.id.measurement_list_add).setOnClickListener { listAdapter?.addBlankRow() }
        findViewById<View>(R.id.measurement_list_save).setOnClickListener { save() }
    }

    override fun onResume() {
        super.onResume()
        uiHandler = Handler(this)
        BlueBLEConstants.getBleToolbox().addHandler(uiHandler)
        // A tool connected before this screen opened sends no message: its panel shows at once.
        val tool = BlueBLEConstants.getBleToolbox().devices.values.firstOrNull { it.isConnected }
        connectedAddress = tool?.bleAddress
        if (tool != null) showBleToolPanel(this, tool) else showBleAddPanel(this)
    }

    override fun onPause() {
        super.onPause()
        // Removes the Handler stored by the latest onResume; each resume creates a new one, so the
        // stored field must be the one removed.
        BlueBLEConstants.getBleToolbox().removeHandler(uiHandler)
    }

    override fun handleMessage(msg: Message): Boolean {
        // A message whose obj is not a ToolboxMessage is declined by returning false before
        // anything changes.
        val message = msg.obj as? BleToolbox.ToolboxMessage ?: return false
        val device = message.device
        // A message with what 11 and a device shows that device's tool panel and remembers its
        // address.
        if (msg.what == 11 && device != null) {
            connectedAddress = device.bleAddress
            showBleToolPanel(this, device)
        } else if (msg.what == 10 && device?.bleAddress == connectedAddress) {
            connectedAddress = null
            showBleAddPanel(this)
        } else if (msg.what == BlueBLEConstants.LDM_DISTANCE) {
            // A laser reading fills the row being edited; the row shows it in the chosen units.
            val detail = listAdapter?.currentDetail ?: return false
            // The payload must be a Double or the cast throws. It is stored as its toString form,
            // for example 2.5 becomes "2.5".
            detail.measure = (message.payload as Double).toString()
            hasUnsavedChanges = true
            listAdapter?.notifyDetailChanged(detail)
        }
        // Always false, so Handler.handleMessage also runs; a plain Handler's own handleMessage
        // does nothing.
        return false
    }

    private fun save() {
        // Rows after the first must hold a value; saveMeasurement refuses the list otherwise.
        val rows = findViewById<RecyclerView>(R.id.measurement_list)
        listAdapter?.measurementDetails?.forEachIndexed { i, detail ->
            if (i > 0 && detail.measure.toDouble() == 0.0)
                (rows.findViewHolderForAdapterPosition(i) as? MeasurementViewHolder)?.showErrorColor()
        }
        // GlobalScope ties the save to no lifecycle, so it keeps running even if the screen is
        // closed first.
        GlobalScope.launch(Dispatchers.IO) {
            saveMeasurement(this@MeasurementListActivity, applicationContext) {
                hasUnsavedChanges = false
                SMApp.setLastUpdateTime(System.currentTimeMillis())
                finish()
            }
        }
    }
}
