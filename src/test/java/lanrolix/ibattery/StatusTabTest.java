/*
 * Checks that MainActivity's header and FragmentOne's Status views show the readings fed through
 * AppHost after each refresh. Each test makes a fresh AppHost, launches the activity, sets
 * readings with AppHost.battery and AppHost.cpuTemperature, calls AppHost.refresh, then reads the
 * views' text. FragmentOne's views are static fields, and the temperature unit follows the static
 * MyService.Celcius.
 */
package lanrolix.ibattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Status tab and the header, refreshed every 500 ms. */
@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {

    /**
     * Created in setUp and closed in close, so each test runs against its own host.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Converts to String first because getText returns a CharSequence, which would not equal a
     * String.
     */
    private static void assertText(String expected, TextView view) {
        assertEquals(expected, view.getText().toString());
    }

    @Test
    public void statusTabFollowsTheBatteryInTheChosenUnit() throws Exception {
        // Worked numbers asserted below: 372 shows as 37 degrees, 4100 as 4.1V and -350000 as
        // -350mAh.
        AppHost.battery(55, 100, 372, 4100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, -350000);
        // 45000 shows as CPU Temperature: 45.
        AppHost.cpuTemperature(45000);
        MainActivity activity = host.launch();
        AppHost.refresh();
        assertText("55%", activity.batteryPercentage);
        assertText("Status: Discharging", activity.chargingStatus);
        assertText("Battery Temperature: 37", FragmentOne.batteryTxt);
        assertText("°C", FragmentOne.unitTxt);
        assertText("CPU Temperature: 45", FragmentOne.cpuTxt);
        assertText("Battery Voltage: 4.1V", FragmentOne.batteryVoltage);
        // The expected value is the reported capacity times 55 percent, truncated to an int.
        assertText("Remaining Capacity: " + (int) (MainActivity.getBatteryCapacity(activity) * 55 / 100) + " mAh",
                FragmentOne.remainingCapacity);
        // A reported value beyond +-10000 is in microamperes; a negative current disables the bar.
        assertText("Battery Net Current: -350mAh", FragmentOne.batteryCurrent);
        assertFalse(FragmentOne.currentBar.isEnabled());
        // The bar holds the magnitude, 350, even though the current is negative.
        assertEquals(350, FragmentOne.currentBar.getProgress());
        assertText("Health: Ok", FragmentOne.Health);

        // With Celcius false the same kind of readings convert: 400 is 40 °C, shown as 104 °F, and
        // the unchanged CPU reading of 45 °C shows as 113.
        MyService.Celcius = false;
        AppHost.battery(60, 100, 400, 4200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 800);
        AppHost.refresh();
        assertText("60%", activity.batteryPercentage);
        assertText("Status: Charging", activity.chargingStatus);
        assertText("Battery Temperature: 104", FragmentOne.batteryTxt);
        assertText("°F", FragmentOne.unitTxt);
        assertText("CPU Temperature: 113", FragmentOne.cpuTxt);
        assertText("°F", FragmentOne.unit2Txt);
        // 800 lies within ±10000, so it is shown unscaled.
        assertText("Battery Net Current: 800mAh", FragmentOne.batteryCurrent);
        assertTrue(FragmentOne.currentBar.isEnabled());
        assertText("Time Since Last Charge: Charging", FragmentOne.lastChargeTime);
        assertText("Health: Phone is Warm", FragmentOne.Health);
    }

    @Test
    public void unknownReadingsShowCalibrating() throws Exception {
        // No readings are set before launch, so both temperatures and the last-charge time show
        // Calibrating and the unit text is empty.
        host.launch();
        AppHost.refresh();
        assertText("Battery Temperature: Calibrating", FragmentOne.batteryTxt);
        assertText("", FragmentOne.unitTxt);
        assertText("CPU Temperature: Calibrating", FragmentOne.cpuTxt);
        assertText("Time Since Last Charge: Calibrating", FragmentOne.lastChargeTime);
    }
}
