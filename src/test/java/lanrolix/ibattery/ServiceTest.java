/*
 * Checks MyService as MainActivity starts it: it restores the settings saved in the "setting"
 * preferences, including the tone stream that ForceAlarm picks, and it counts the time since the
 * charger was unplugged. Each test starts from a fresh AppHost and closes it.
 */
package lanrolix.ibattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** MyService on its own, once the activity has started it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void restoresTheSavedSettings() {
        // Every value here differs from its default, so each assertion proves it was read back.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean("forceAlarm", true).putBoolean("vibration", false).putBoolean("sound", false)
                .putBoolean("celcius", false).putBoolean("overHeat", true).putBoolean("batPercentage", true)
                .putInt("alarmProgress", 70).commit();
        host.launch();
        assertTrue(MyService.ForceAlarm);
        // ForceAlarm saved as on puts both tones on the alarm stream.
        assertEquals(AudioManager.STREAM_ALARM, MyService.overHeatTone.getStreamType());
        assertEquals(AudioManager.STREAM_ALARM, MyService.fullChargeTone.getStreamType());
        assertFalse(MyService.Vibration);
        assertFalse(MyService.Sound);
        assertFalse(MyService.Celcius);
        assertTrue(MyService.BatteryAlarm);
        assertTrue(MyService.PercentageAlarm);
        assertEquals(70, MyService.warningLevel);
        assertEquals("OverHeat Alarm: On", MainActivity.overheatAlarmStatus.getText().toString());
        assertTrue(FragmentTwo.adjustBatteryBar.isEnabled());
    }

    @Test
    public void countsTheTimeSinceTheChargerWasUnplugged() throws Exception {
        AppHost.battery(90, 100, 300, 4200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 500);
        host.launch();
        AppHost.refresh();
        assertTrue(MyService.isCharging);
        // Charging with no earlier unplug leaves currentTime unset.
        assertNull(MyService.currentTime);

        AppHost.battery(90, 100, 300, 4200, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, -300);
        // The unplug is seen at the first tick after the broadcast. Then 64 s plus the refresh's
        // extra second pass, and dropping the fraction shows 01:04.
        AppHost.idle(Duration.ofSeconds(64));
        AppHost.refresh();
        assertFalse(MyService.isCharging);
        assertEquals("01:04", MyService.currentTime);
        assertEquals("Time Since Last Charge: 01:04", FragmentOne.lastChargeTime.getText().toString());
    }
}
