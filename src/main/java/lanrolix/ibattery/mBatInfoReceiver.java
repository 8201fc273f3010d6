package lanrolix.ibattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Caches the last battery broadcast. All fields keep their defaults (0, false) until the first
 * delivery.
 */
public class mBatInfoReceiver extends BroadcastReceiver {
    int currentNow;
    int scale;
    boolean usbCharge;
    boolean acCharge;
    int status;
    boolean isCharging;
    int level;
    float batteryPct;
    float temp = 0;
    int chargePlug;
    float voltage;
    float get_temp() {
        // The extra is in tenths of a degree Celsius: 325 becomes 32.5.
        return temp / 10;
    }
    boolean getChargingStatus(){
        return isCharging;
    }
    float getBatteryPct(){
        // Returns the raw level, not batteryPct. Callers treat it as a percentage, which holds
        // when the scale is 100.
        return level;
    }
    // Millivolts are converted to volts
    float getBatteryVoltage(){
        // Example: 4200 becomes 4.2 V. Values of 1000 or below are returned unchanged.
        return voltage > 1000 ? voltage / 1000 : voltage;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        /*Check if it is charging or fully charged*/
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery also counts as charging.
        isCharging= status ==  BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        /* Get the battery Temperature */
        temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

        /*Get the battery level*/
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        /*Get the scale*/
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        /*Fraction of full*/
        batteryPct= (float)level / scale;

        /*Are we charging with USB or AC*/
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        /*Get Battery Voltage*/
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

    }
}
