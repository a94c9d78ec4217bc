/*
 * Adapts a list of measurements to RecyclerView rows, each showing a metric value and a feet,
 * inches and fraction breakdown. The user's unit setting decides which of the two layouts a row
 * shows and which field gets focus. Building the adapter changes the caller's list: it inserts a
 * default row at index 0 and shows the blank-help view only if the list was empty before that.
 * addBlankRow inserts more rows at the top and marks the activity as having unsaved changes.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.synefen.smartmeasure.R
import com.synefen.smartmeasure.activities.MeasurementListActivity
import com.synefen.smartmeasure.domain.MeasurementDetail
import com.synefen.smartmeasure.utils.Constants

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.text.DecimalFormat

class MeasurementAdapter(private val activity: MeasurementListActivity, val measureDetails: ArrayList<MeasurementDetail>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val settings: UserSession
    var currentDetail: MeasurementDetail? = null
    /**
     * Set to the holder bound at position 0 each time that row is bound.
     */
    var focusedHolder: MeasurementViewHolder? = null
    val measurementDetails get() = measureDetails

    init {

        val helpBlank = this.activity.findViewById<ScrollView>(R.id.measurement_list_blank_help)
        // Visibility is decided before the default row is added, so it reflects whether the
        // caller's list was empty.
        helpBlank.setVisibility(if (measureDetails.size == 0) View.VISIBLE else View.GONE)

        val detail = MeasurementDetail()
        detail.name = MeasurementUtil.getNextDetailName(measureDetails)
        detail.measure = "0"

        // The row is added to the list passed in, not to a copy, so the caller sees the new first
        // element.
        measureDetails.add(0, detail)
        this.notifyDataSetChanged()
        settings = UserSession(activity)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val measurementViewHolder = holder as MeasurementViewHolder
        // Rows alternate background colours, with position 0 using the even colour and position 1
        // the odd colour.
        val bkgRes = if (position % 2 == 1) R.color.measurement_list_item_bkg_odd else R.color.measurement_list_item_bkg_even
        measurementViewHolder.itemView.setBackgroundColor(measurementViewHolder.itemView.context.resources.getColor(bkgRes))

        val measurementDetail = measureDetails[position]
        measurementViewHolder.currentDetail = measurementDetail

        //bind UI
        measurementViewHolder.currentDetail?.let {
            if (it.name != null) {
                measurementViewHolder.itemView.findViewById<EditText>(R.id.input_measurement_name).setText(it.name, TextView.BufferType.EDITABLE)
            }
            val measureStr = it.measure

            val meterVal: Double
            if (measureStr != null && measureStr.isNotEmpty()) {
                meterVal = measureStr.toDouble()
            } else {
                meterVal = 0.0
            }
            // Shows at most four decimal places and drops trailing zeros, so 1.23456 is shown as
            // 1.2346.
            val asString = DecimalFormat("###.####").format(meterVal)
            val mValView = measurementViewHolder.itemView.findViewById<TextView>(R.id.txt_m_val)
            mValView.text = asString

            // Imperial value comes as "feet:inches:fraction"
            val imps = MeasurementUtil.formatFeetTo32nds(meterVal)
            val impSplit = imps.split(":")
            // Any part missing from the colon-separated string falls back to a zero placeholder.
            var ftS = if (impSplit.isNotEmpty()) impSplit[0] else "000"
            var inS = if (impSplit.size > 1) impSplit[1] else "00"
            var fracS = if (impSplit.size > 2) impSplit[2] else "00/00"

            // Feet are left-padded to three digits, so "5" becomes "005". Inches are padded to two
            // digits, so "7" becomes "07".
            while (ftS.length < 3) ftS = "0$ftS"
            val ftValView = measurementViewHolder.itemView.findViewById<TextView>(R.id.txt_ft_val)
            ftValView.text = ftS
            while (inS.length < 2) inS = "0$inS"
            val inValView = measurementViewHolder.itemView.findViewById<TextView>(R.id.txt_in_val)
            inValView.text = inS

            // The fraction is split at the slash and each side is padded to two digits, so "3/8"
            // is shown as "03" over "08".
            var fDnd = fracS.split('/')[0]
            while (fDnd.length < 2)
                fDnd = "0$fDnd"
            val fDndView = measurementViewHolder.itemView.findViewById<TextView>(R.id.txt_frac_dividend)
            fDndView.text = fDnd

            var fDor = if (fracS.length > 1) fracS.split('/')[1] else "00"
            while (fDor.length < 2)
                fDor = "0$fDor"
            val fDorView = measurementViewHolder.itemView.findViewById<TextView>(R.id.txt_frac_divisor)
            fDorView.text = fDor
        }


        measurementViewHolder.setAllColors(R.color.white)

        // Focus the first row's input on the UI thread
        GlobalScope.launch(Dispatchers.Main) {
            // A coroutine is launched on every bind, but only the row at position 0 takes focus.
            // Focus goes to the feet field when the unit setting matches Constants.localeCode and
            // to the metric field otherwise.
            if (position == 0) {
                focusedHolder = measurementViewHolder

                if (settings.measureUnit == Constants.localeCode) {
                    val input = measurementViewHolder.itemView.findViewById<TextView>(R.id.txt_ft_val)
                    input.requestFocus()
                } else {
                    val input = measurementViewHolder.itemView.findViewById<TextView>(R.id.txt_m_val)
                    input.requestFocus()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_measurement_list, parent, false)

        // The unit is read when the holder is created, so only one of the metric or imperial
        // containers is visible in that row.
        val isImp = settings.measureUnit == Constants.localeCode

        val metricLayout = v.findViewById<LinearLayout>(R.id.measurement_metric_container)
        metricLayout.visibility = if (isImp) View.GONE else View.VISIBLE

        val impLayout = v.findViewById<LinearLayout>(R.id.measurement_imperial_container)
        impLayout.visibility = if (isImp) View.VISIBLE else View.GONE

        return MeasurementViewHolder(v, this, activity)
    }

    // Return the size of your dataset
    override fun getItemCount(): Int {
        return measureDetails.size
    }

    fun notifyDetailChanged(detail: MeasurementDetail) {
        // indexOf matches by equals and returns the first match, so a detail that is not in the
        // list causes no refresh.
        val i = measureDetails.indexOf(detail)
        if (i >= 0) {
            this.notifyItemChanged(i)
        }
    }

    /**
     * Inserts a new first row with the next generated name and a zero measure, marks the activity
     * as having unsaved changes, and hides the blank-help view because the list is no longer
     * empty.
     */
    fun addBlankRow() {
        activity.hasUnsavedChanges = true
        val detail = MeasurementDetail()
        detail.name = MeasurementUtil.getNextDetailName(measureDetails)
        detail.measure = "0.0"

        measureDetails.add(0, detail)
        notifyDataSetChanged()

        val helpBlank = this.activity.findViewById<ScrollView>(R.id.measurement_list_blank_help)
        helpBlank.setVisibility(View.GONE)
    }

    companion object {

        /**
         * Delegates to the given adapter's addBlankRow.
         */
        fun addBlankRowOf(adapter: MeasurementAdapter) {

            adapter.addBlankRow()
        }
    }
}
