/*
 * Drives the Alarm tab's switches and seek bar through a launched MainActivity. It checks three
 * effects together: MyService's static flags, the saved "setting" preferences and the header text.
 * Battery readings go in through AppHost.battery. notified() then advances the main looper so the
 * service's once-a-second refresh can turn them into notifications: id 2 for overheat and id 3 for
 * charge level. Each test gets a fresh AppHost, which resets the static state, and closes it
 * afterwards.
 */
package lanrolix.ibattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Alarm tab's switches and the alarms that MyService raises. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

    private AppHost host;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        host = new AppHost();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @After
    public void close() {
        host.close();
    }

    private static boolean notified(int id) {
        // Two seconds of looper time let at least one refresh tick run after the latest broadcast.
        AppHost.idle(Duration.ofSeconds(2));
        return shadowOf(MyService.mNotificationManager).getNotification(id) != null;
    }

    private static boolean vibrated() {
        Context app = RuntimeEnvironment.getApplication();
        // Any vibration recorded by the shadow Vibrator counts.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0;
    }

    @Test
    public void overheatSwitchArmsTheAlarmThatFiresAt40C() {
        // 395 tenths is 39.5 °C, just below the 40 °C threshold, so the switch can be turned on
        // without firing.
        AppHost.battery(50, 100, 395, 4000, DISCHARGING, 0, -300);
        host.launch();
        FragmentTwo.OverHeatSwitch.performClick();
        assertTrue(MyService.BatteryAlarm);
        assertEquals("OverHeat Alarm: On", MainActivity.overheatAlarmStatus.getText().toString());
        assertTrue(settings.getBoolean("overHeat", false));
        assertFalse(notified(2));

        // 400 tenths is exactly 40.0 °C, and the >= test makes it fire.
        AppHost.battery(50, 100, 400, 4000, DISCHARGING, 0, -300);
        assertTrue(notified(2));
        assertTrue(MyService.overHeatTone.isPlaying());
        assertTrue(vibrated());
    }

    @Test
    public void overheatAlarmStaysQuietWhenSwitchedOff() {
        // Saving the switch as on makes the click below turn it off.
        settings.edit().putBoolean("overHeat", true).commit();
        AppHost.battery(50, 100, 300, 4000, DISCHARGING, 0, -300);
        host.launch();
        FragmentTwo.OverHeatSwitch.performClick();
        assertFalse(MyService.BatteryAlarm);
        assertFalse(settings.getBoolean("overHeat", true));
        assertEquals("OverHeat Alarm: Off", MainActivity.overheatAlarmStatus.getText().toString());

        // At 45 °C the alarm would fire if the switch were still on.
        AppHost.battery(50, 100, 450, 4000, DISCHARGING, 0, -300);
        assertFalse(notified(2));
    }

    @Test
    public void alarmKeepsQuietAndStillWhenSoundAndVibrationAreOff() {
        // onCreate falls back to these values when no preferences are saved, so they survive the
        // launch.
        MyService.Sound = false;
        MyService.Vibration = false;
        MyService.BatteryAlarm = true;
        AppHost.battery(50, 100, 450, 4000, DISCHARGING, 0, -300);
        host.launch();
        assertTrue(notified(2));
        assertFalse(MyService.overHeatTone.isPlaying());
        assertFalse(vibrated());
    }

    @Test
    public void percentageSwitchAndSeekBarSetTheThresholdThatFiresWhileCharging() {
        // At 79%, one below the threshold set later, and with the switch off, the seek bar starts
        // disabled.
        AppHost.battery(79, 100, 300, 4000, CHARGING, AC, 500);
        host.launch();
        assertFalse(FragmentTwo.adjustBatteryBar.isEnabled());
        FragmentTwo.BatteryPercentageAlarmSwitch.performClick();
        assertTrue(FragmentTwo.adjustBatteryBar.isEnabled());
        assertTrue(MyService.PercentageAlarm);
        assertTrue(settings.getBoolean("batPercentage", false));
        assertEquals("Battery Percentage Alarm: On", MainActivity.batteryPercentageAlarmStatus.getText().toString());

        SeekBar bar = FragmentTwo.adjustBatteryBar;
        bar.setProgress(80);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // act as the finger lifting.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(80, settings.getInt("alarmProgress", 0));
        assertEquals(80, MyService.warningLevel);
        assertEquals("Alarm Triggered At: 80%", FragmentTwo.BatteryAlarmDescription2.getText().toString());
        assertEquals("Alarm Will Triggered At: 80%", ShadowToast.getTextOfLatestToast());
        assertFalse(notified(3));

        // Reaching 80% while discharging must not fire, because the alarm needs charging.
        AppHost.battery(80, 100, 300, 4000, DISCHARGING, 0, -300);
        assertFalse(notified(3));
        AppHost.battery(80, 100, 300, 4000, CHARGING, AC, 500);
        assertTrue(notified(3));
        assertTrue(MyService.fullChargeTone.isPlaying());
        assertTrue(vibrated());
    }

    @Test
    public void percentageSwitchOffDisablesTheThresholdAndTheAlarm() {
        // The saved state has the switch on at 50%, so the tab opens with the bar enabled at 50.
        settings.edit().putBoolean("batPercentage", true).putInt("alarmProgress", 50).commit();
        AppHost.battery(40, 100, 300, 4000, CHARGING, AC, 500);
        host.launch();
        assertTrue(FragmentTwo.adjustBatteryBar.isEnabled());
        assertEquals(50, FragmentTwo.adjustBatteryBar.getProgress());
        FragmentTwo.BatteryPercentageAlarmSwitch.performClick();
        assertFalse(FragmentTwo.adjustBatteryBar.isEnabled());
        assertFalse(settings.getBoolean("batPercentage", true));

        // 60% while charging passes the old 50% threshold, so silence proves that the switch-off
        // reached the service.
        AppHost.battery(60, 100, 300, 4000, CHARGING, AC, 500);
        assertFalse(notified(3));
    }
}
