/*
 * Runs in the background and, once a second, copies the charging state and the battery and CPU
 * temperatures into static fields, then raises the overheat and charge level alarms. onCreate
 * restores the switches saved in the "setting" preferences, puts both tones on the ring or alarm
 * stream, creates the notification channel, registers the battery receiver and starts the refresh
 * loop. onDestroy stops the loop, the receiver and the tones. Other classes read the results
 * through the static fields and getters. Each alarm posts a notification under its own id, then
 * plays a tone and vibrates if Sound and Vibration allow.
 */
package lanrolix.ibattery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Background service that follows the battery and raises the overheat and battery percentage
 * alarms. Its state is static so the activity and the fragments read and set it directly.
 * MainActivity starts it, so it keeps running after the activity closes, and binds it through
 * MyBinder.
 */
public class MyService extends Service {

    public static boolean isCharging;
    /** Time since the charger was last unplugged; null until the service has seen an unplug. */
    public static String currentTime;
    public static boolean Celcius = true;
    public static boolean ForceAlarm = false;
    public static boolean Vibration = true;
    public static boolean Sound = true;
    public static boolean BatteryAlarm = false;
    public static boolean PercentageAlarm = false;
    // letvibrate arms the battery percentage alarm and letvibrate2 the overheat alarm. Each alarm
    // fires once and clears its flag; turning its switch on sets it again.
    public static boolean letvibrate = true;
    public static boolean letvibrate2 = true;
    /**
     * The charge percentage at or above which the percentage alarm fires while charging. The
     * default of 100 means a full battery until a saved alarmProgress replaces it.
     */
    public static int warningLevel = 100;
    public static Ringtone overHeatTone;
    public static Ringtone fullChargeTone;
    public static NotificationManager mNotificationManager;
    /** The kernel's CPU temperature, in millidegrees Celsius. */
    public static String thermalFile = "/sys/class/thermal/thermal_zone0/temp";

    private static float batTemp;
    private static float cpuTemp;
    private final mBatInfoReceiver myBatInfoReceiver = new mBatInfoReceiver();
    private final Handler handler = new Handler();
    private final IBinder binder = new MyBinder();
    /**
     * The elapsedRealtime stamp, in milliseconds, of the last change from charging to not charging
     * that refresh has seen. The value -1 means none yet, which keeps currentTime null.
     */
    private long unpluggedAt = -1;

    public class MyBinder extends Binder {
        MyService getService() {
            return MyService.this;
        }
    }

    /** Battery temperature in degrees Celsius, 0 until the first battery broadcast. */
    public static float getBatTemp2() {
        return batTemp;
    }

    /** CPU temperature in degrees Celsius, 0 while the thermal file can't be read. */
    public static float getCpuTemp2() {
        return cpuTemp;
    }

    public static void setBatteryAlarm(boolean on) {
        BatteryAlarm = on;
    }

    public static void setPercentageAlarm(boolean on) {
        PercentageAlarm = on;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The keys and spellings are the ones the fragments write.
        SharedPreferences savesettings = getSharedPreferences("setting", MODE_PRIVATE);
        // Each read falls back to the field's current value, so a missing key keeps the value the
        // field already holds.
        ForceAlarm = savesettings.getBoolean("forceAlarm", ForceAlarm);
        Vibration = savesettings.getBoolean("vibration", Vibration);
        Sound = savesettings.getBoolean("sound", Sound);
        Celcius = savesettings.getBoolean("celcius", Celcius);
        BatteryAlarm = savesettings.getBoolean("overHeat", BatteryAlarm);
        PercentageAlarm = savesettings.getBoolean("batPercentage", PercentageAlarm);
        warningLevel = savesettings.getInt("alarmProgress", warningLevel);

        // With ForceAlarm on, both tones use the alarm stream instead of the ring stream. This
        // class sets the stream only here.
        int stream = ForceAlarm ? AudioManager.STREAM_ALARM : AudioManager.STREAM_RING;
        overHeatTone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        overHeatTone.setStreamType(stream);
        fullChargeTone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        fullChargeTone.setStreamType(stream);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel has to exist before raiseAlarm builds notifications on the "alarm" channel
        // id.
        mNotificationManager.createNotificationChannel(
                new NotificationChannel("alarm", "Alarms", NotificationManager.IMPORTANCE_HIGH));
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery state at
        // once.
        registerReceiver(myBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        handler.post(refresh);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending refresh first keeps it from running after the receiver is
        // unregistered.
        handler.removeCallbacks(refresh);
        unregisterReceiver(myBatInfoReceiver);
        overHeatTone.stop();
        fullChargeTone.stop();
    }

    /** Reads the battery and the CPU temperature every second and raises the alarms. */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Going from charging to not charging is the unplug that starts the count.
            if (isCharging && !myBatInfoReceiver.getChargingStatus()) {
                unpluggedAt = SystemClock.elapsedRealtime();
            }
            // At the check above, isCharging still holds the previous tick's value, so it may only
            // be updated after that check. For example, charging at one tick and unplugged at the
            // next sets unpluggedAt once, and later not-charging ticks leave it alone.
            isCharging = myBatInfoReceiver.getChargingStatus();
            if (unpluggedAt >= 0) {
                // Whole seconds since the unplug, formatted by DateUtils: 64 s becomes 01:04.
                currentTime = DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - unpluggedAt) / 1000);
            }
            batTemp = myBatInfoReceiver.get_temp();
            cpuTemp = readCpuTemp();

            // 40 C is the threshold the Health line uses.
            if (BatteryAlarm && letvibrate2 && batTemp >= 40) {
                // The flag is cleared before the alarm is raised, so the alarm fires once per
                // arming even if the temperature falls and rises again.
                letvibrate2 = false;
                raiseAlarm(2, "Battery overheat: " + (int) batTemp + " °C", overHeatTone);
            }
            // The cast truncates, so 79.9 counts as 79 and does not reach a threshold of 80.
            int level = (int) myBatInfoReceiver.getBatteryPct();
            // Fires only while charging. With a level of 80 and warningLevel 80, a discharging
            // reading is ignored and the next charging one raises id 3.
            if (PercentageAlarm && letvibrate && isCharging && level >= warningLevel) {
                letvibrate = false;
                raiseAlarm(3, "Battery charged to " + level + "%", fullChargeTone);
            }
            // Rescheduling at the end keeps one pending run at a time.
            handler.postDelayed(this, 1000);
        }
    };

    private static float readCpuTemp() {
        try (BufferedReader reader = new BufferedReader(new FileReader(thermalFile))) {
            // The file holds millidegrees, so 42000 becomes 42.0. The trim drops the trailing
            // newline.
            return Integer.parseInt(reader.readLine().trim()) / 1000f;
        } catch (Exception e) {
            // Any failure reports 0: a missing file, a null line or text that is not a number.
            return 0;
        }
    }

    private void raiseAlarm(int id, String text, Ringtone tone) {
        // Notifying again with the same id replaces the earlier notification, so ids 2 and 3 each
        // keep one entry.
        mNotificationManager.notify(id, new Notification.Builder(this, "alarm")
                .setSmallIcon(R.drawable.alarm)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .build());
        if (Sound) tone.play();
        if (Vibration) ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
    }
}
