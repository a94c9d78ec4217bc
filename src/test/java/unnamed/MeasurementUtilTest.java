/*
 * Robolectric tests of MeasurementUtil under a plain Application. They convert feet, inches and
 * fractions to metres and format metres back to feet:inches:fraction at 32nds or 16ths, rounding
 * at the edges. They also render a MeasurementDetail in the US or metric system at the precision
 * its format tags name.
 */
package unnamed;

import android.app.Application;

import com.synefen.smartmeasure.domain.MeasurementDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementUtilTest {

    @Test
    public void feetInchesAndFractionsRoundTripThroughMeters() {
        double meters = MeasurementUtil.feetInchesToMeters(5, 3, 0.5);
        // 5 ft 3.5 in is 63.5 in × 0.0254 = 1.6129 m, which formats back as "5:3:1/2".
        assertEquals(1.6129, meters, 1e-9);
        assertEquals("5:3:1/2", MeasurementUtil.formatFeetTo32nds(meters));
        // 1 m is 39.37 in: 1/32 rounds to 12/32 = 3/8, 1/16 rounds to 6/16 = 3/8
        assertEquals("3:3:3/8", MeasurementUtil.formatFeetTo32nds(1));
        assertEquals("3:3:3/8", MeasurementUtil.formatFeetFraction(1));
        // Exactly 1/32 inch survives at 32nds precision.
        assertEquals("0:0:1/32", MeasurementUtil.formatFeetTo32nds(0.0254 / 32));
        // Less than half a sixteenth rounds to nothing, and a zero fraction prints as a bare 0.
        assertEquals("0:0:0", MeasurementUtil.formatFeetFraction(0.0254 / 64 - 1e-6));
        // just under two feet rounds up into the next foot
        assertEquals("2:0:0", MeasurementUtil.formatFeetTo32nds(0.6096 - 1e-6));
    }

    @Test
    public void measurementShowsInTheChosenUnitAndPrecision() {
        MeasurementDetail detail = new MeasurementDetail();
        detail.setMeasure("1.6129");
        detail.setImperialFormat("ft_16");
        detail.setMetricFormat("m_3");
        // ft_16 gives feet, inches and a sixteenths fraction; m_3 and m_4 give three and four
        // decimals, so 1.6129 shows as 1.613 and 1.6129.
        assertEquals("5' 3 1/2\"", MeasurementUtil.formatMeasurement(detail, "us"));
        assertEquals("1.613 m", MeasurementUtil.formatMeasurement(detail, "m"));
        detail.setMetricFormat("m_4");
        assertEquals("1.6129 m", MeasurementUtil.formatMeasurement(detail, "m"));
    }
}
