/*
 * Robolectric tests for measurement input rules. They check parseFraction on plain and degenerate
 * fractions, and DecimalInputFilter on what a metres field accepts. They also check
 * MeasurementKeyboardView, which turns the typed metres or feet, inches and fraction into a
 * MeasurementDetail in metres with a format tag. submit sets the measure system in UserSession,
 * inflates the keyboard with an unstarted MeasurementListActivity as context, types the fields,
 * clicks submit and returns whatever the listener received.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementListActivity;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.utils.customviews.MeasurementKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementRulesTest {

    @Test
    public void fractionsParseWithZeroOrMissingDenominatorGivingZero() {
        // Three sixteenths is 0.1875; leading zeros in "01/02" still give 0.5.
        assertEquals(0.1875, ParseFractionKt.parseFraction("3/16"), 1e-12);
        assertEquals(0.5, ParseFractionKt.parseFraction("01/02"), 1e-12);
        // A zero denominator yields 0 rather than NaN or an exception, and so does text with no
        // slash.
        assertEquals(0.0, ParseFractionKt.parseFraction("00/00"), 0);
        assertEquals(0.0, ParseFractionKt.parseFraction("0"), 0);
    }

    @Test
    public void metresFieldTakesThreeDigitsAndFourDecimals() {
        DecimalInputFilter filter = new DecimalInputFilter();
        // By the InputFilter contract null accepts the input as typed and "" rejects it; here a
        // fourth decimal after "123.456" is accepted.
        assertNull(filter.filter("7", 0, 1, new SpannedString("123.456"), 7, 7));
        // A comma is accepted as the decimal separator after two digits.
        assertNull(filter.filter(",", 0, 1, new SpannedString("12"), 2, 2));
        // A fourth digit before the separator is refused, as is a fifth decimal after "1.2345".
        assertEquals("", filter.filter("4", 0, 1, new SpannedString("123"), 3, 3));
        assertEquals("", filter.filter("8", 0, 1, new SpannedString("1.2345"), 6, 6));
    }

    private static List<MeasurementDetail> submit(String unit, String meters, String feet, String inches, String fraction) {
        new UserSession(RuntimeEnvironment.getApplication()).setMeasureSystem(unit);
        // The activity is only built, not set up; it serves as the inflation context.
        MeasurementListActivity context = Robolectric.buildActivity(MeasurementListActivity.class).get();
        MeasurementKeyboardView keyboard = (MeasurementKeyboardView) LayoutInflater.from(context).inflate(R.layout.view_measurement_keyboard, null);
        List<MeasurementDetail> submitted = new ArrayList<>();
        keyboard.setSubmitListener(new MeasurementKeyboardView.SubmitListener() {
            public void onMeasurementSubmitted(MeasurementDetail detail) {
                submitted.add(detail);
            }

            public void onConnectRequested() {
            }
        });
        ((EditText) keyboard.findViewById(R.id.measurement_meters)).setText(meters);
        ((EditText) keyboard.findViewById(R.id.measurement_feet)).setText(feet);
        ((EditText) keyboard.findViewById(R.id.measurement_inches)).setText(inches);
        ((EditText) keyboard.findViewById(R.id.measurement_fraction)).setText(fraction);
        // The listener is expected to run during the click, since the list is returned right away.
        keyboard.findViewById(R.id.measurement_submit).performClick();
        return submitted;
    }

    @Test
    public void keyboardGivesMetresWithTheirPrecision() {
        // A comma is stored as a dot; four decimals give m_4, and one decimal in "2.5" gives m_3.
        MeasurementDetail metric = submit("m", "1,2345", "", "", "").get(0);
        assertEquals("1.2345", metric.getMeasure());
        assertEquals("m_4", metric.getMetricFormat());
        assertEquals("m_3", submit("m", "2.5", "", "", "").get(0).getMetricFormat());

        MeasurementDetail sixteenths = submit("us", "", "5", "3", "1/2").get(0);
        // 5 ft 3 1/2 in is 63.5 in, stored as 63.5 × 0.0254 m; a half takes the sixteenths tag
        // ft_16.
        assertEquals(63.5 * 0.0254, Double.parseDouble(sixteenths.getMeasure()), 1e-12);
        assertEquals("ft_16", sixteenths.getImperialFormat());
        MeasurementDetail thirtySeconds = submit("us", "", "", "", "3/32").get(0);
        assertEquals(3.0 / 32 * 0.0254, Double.parseDouble(thirtySeconds.getMeasure()), 1e-12);
        // A fraction needing thirty-seconds takes ft_32.
        assertEquals("ft_32", thirtySeconds.getImperialFormat());
        // With every field empty nothing is submitted.
        assertEquals(0, submit("us", "", "", "", "").size());
    }
}
