/*
 * Works the Settings tab of a launched MainActivity. Each control has to change MyService's static
 * field and the saved "setting" preference, and the Force Alarm switch must also move both tones
 * between the ring and alarm streams. The second test checks that saved values come back as the
 * tab's initial state. A fresh AppHost for each test starts every switch from its default.
 */
package lanrolix.ibattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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

    /**
     * Moves the pager to page 2 and idles so the Settings fragment is created and its views exist.
     */
    private Spinner openSettingsTab() {
        MainActivity activity = host.launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.idle(Duration.ofSeconds(1));
        return activity.findViewById(R.id.spinner);
    }

    @Test
    public void eachSettingSetsTheServiceAndIsSaved() throws Exception {
        // 372 tenths is 37.2 °C, used later for the Fahrenheit check.
        AppHost.battery(50, 100, 372, 4000, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, -300);
        Spinner spinner = openSettingsTab();

        FragmentThree.ForceAlarmSwitch.performClick();
        assertTrue(MyService.ForceAlarm);
        assertTrue(settings.getBoolean("forceAlarm", false));
        assertEquals(AudioManager.STREAM_ALARM, MyService.overHeatTone.getStreamType());
        assertEquals(AudioManager.STREAM_ALARM, MyService.fullChargeTone.getStreamType());
        // A second click turns it off and puts both tones back on the ring stream.
        FragmentThree.ForceAlarmSwitch.performClick();
        assertFalse(settings.getBoolean("forceAlarm", true));
        assertEquals(AudioManager.STREAM_RING, MyService.overHeatTone.getStreamType());
        assertEquals(AudioManager.STREAM_RING, MyService.fullChargeTone.getStreamType());

        FragmentThree.VibrationSwitch.performClick();
        assertFalse(MyService.Vibration);
        assertFalse(settings.getBoolean("vibration", true));
        FragmentThree.SoundSwitch.performClick();
        assertFalse(MyService.Sound);
        assertFalse(settings.getBoolean("sound", true));

        assertEquals("Celcius", spinner.getSelectedItem());
        spinner.setSelection(1);
        // The Status tab text is updated by the refreshes, so this waits for both loops.
        AppHost.refresh();
        assertFalse(MyService.Celcius);
        assertFalse(settings.getBoolean("celcius", true));
        // 37.2 °C is 98.96 °F, which shows as 98, so the displayed value drops the fraction.
        assertEquals("Battery Temperature: 98", FragmentOne.batteryTxt.getText().toString());
        assertEquals("°F", FragmentOne.unitTxt.getText().toString());
    }

    @Test
    public void theTabShowsTheSavedSettings() {
        // Saved as the opposite of every default, so the tab has to read them back.
        settings.edit().putBoolean("forceAlarm", true).putBoolean("vibration", false)
                .putBoolean("sound", false).putBoolean("celcius", false).commit();
        Spinner spinner = openSettingsTab();
        assertTrue(FragmentThree.ForceAlarmSwitch.isChecked());
        assertFalse(FragmentThree.VibrationSwitch.isChecked());
        assertFalse(FragmentThree.SoundSwitch.isChecked());
        assertEquals("Fahrenheit", spinner.getSelectedItem());
    }
}
