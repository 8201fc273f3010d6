/*
 * Plays the parts of the device that Robolectric leaves out, so the tests can drive MainActivity
 * and MyService end to end. The constructor resets every static field the app shares between tests
 * and prepares the tone streams and media. battery() and cpuTemperature() feed readings. launch()
 * wires the service so the activity's startService and bindService reach it. The idle helpers
 * advance the main looper so posted refreshes run, and close() tears both down.
 */
package lanrolix.ibattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

/**
 * Does the host's part that Android does and Robolectric doesn't: the phone's battery broadcast
 * and current, the kernel's thermal file, the default tones and their volume, and the launch of
 * MainActivity with the MyService that it starts and binds.
 */
class AppHost {

    ServiceController<MyService> service;
    ActivityController<MainActivity> activity;
    /**
     * The Intent the activity passed to startService, captured by launch.
     */
    Intent started;

    /** Clears the app's static state, which lives on between tests in one JVM. */
    AppHost() {
        MyService.isCharging = false;
        MyService.currentTime = null;
        MyService.Celcius = true;
        MyService.ForceAlarm = false;
        MyService.Vibration = true;
        MyService.Sound = true;
        MyService.BatteryAlarm = false;
        MyService.PercentageAlarm = false;
        MyService.letvibrate = true;
        MyService.letvibrate2 = true;
        MyService.warningLevel = 100;
        MyService.thermalFile = "";
        // Reset as well, since it is a static field.
        MainActivity.mServiceBound = false;
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Both streams a tone can use get a nonzero volume, whichever one ForceAlarm picks.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        for (int type : new int[] {RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION}) {
            // ShadowMediaPlayer needs media info for each data source it plays: 60 000 ms long
            // with no preparation delay, so a tone is still playing when the tests check it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(type)),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
    }

    /** The sticky battery broadcast and BatteryManager's current, as the phone sends them. */
    static void battery(int level, int scale, int tenthsC, int mV, int status, int plugged, int current) {
        Application app = RuntimeEnvironment.getApplication();
        // Sent as sticky, so a receiver registered later in launch still gets it. The temperature
        // is in tenths: 395 means 39.5 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsC)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, mV)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, current);
        // Running the looper now delivers the broadcast to the registered receivers before the
        // caller goes on.
        idle(Duration.ZERO);
    }

    /** Points MyService at a thermal file of this run holding the CPU temperature. */
    static void cpuTemperature(int milliC) throws IOException {
        // The file is removed when the JVM exits.
        File file = File.createTempFile("thermal", "temp");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            // Written the way the kernel file holds it, with a trailing newline.
            writer.write(milliC + "\n");
        }
        MyService.thermalFile = file.getPath();
    }

    /**
     * Launches MainActivity as the launcher does. The activity's startService and bindService reach
     * a MyService created here, as Android would create it.
     */
    MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created before the activity, so a binder exists when the activity binds
        // during setup.
        service = Robolectric.buildService(MyService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyService.class), service.get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records startService, so the recorded intent is taken here and
        // onStartCommand is run by hand.
        started = shadowOf(app).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
        idle(Duration.ZERO);
        return activity.get();
    }

    /** Lets MyService refresh, then the activity's 500 ms refresh thread post once more. */
    static void refresh() throws InterruptedException {
        // One second runs MyService's refresh. The real sleep gives the activity's own refresh
        // thread time to post, and the final idle runs that post.
        idle(Duration.ofSeconds(1));
        Thread.sleep(700);
        idle(Duration.ZERO);
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    void close() {
        // A test may already have destroyed the activity, and destroying it twice is avoided.
        if (!activity.get().isDestroyed()) activity.destroy();
        service.destroy();
    }
}
