/*
 * Builds the first page of battery and CPU readings: it inflates a layout, stores each widget in a
 * public static field, and fills each one once from static values held in MainActivity and
 * MyService. Nothing in this class refreshes the widgets afterwards, but because the fields are
 * public and static, other code can reach them after onCreateView has run. A temperature that
 * truncates to 1 or less is shown as still calibrating. Any other temperature is shown in Celsius
 * or converted to Fahrenheit, depending on MyService.Celcius.
 */
package lanrolix.ibattery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FragmentOne extends Fragment {

    /**
     * Every onCreateView overwrites these, so they point at the most recently inflated view.
     * onDestroyView does not clear them.
     */
    public static TextView batteryTxt;
    public static TextView unitTxt;
    public static TextView cpuTxt;
    public static TextView unit2Txt;
    public static ProgressBar batTemppb;
    public static ProgressBar cpuTemppb;
    public static ProgressBar capacityBar;
    public static TextView remainingCapacity;
    public static  ProgressBar voltageBar;
    public static TextView batteryVoltage;
    public static TextView lastChargeTime;
    public static ProgressBar currentBar;
    public static TextView batteryCurrent;
    public static TextView Health;


    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FragmentOne() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentTest", "onCreate1");
    }







    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // Passing false for attachToRoot means the container only supplies layout parameters, and
        // the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        batteryTxt = view.findViewById(R.id.batteryTxt);
        unitTxt =  view.findViewById(R.id.unitTxt);
        cpuTxt = view.findViewById(R.id.cpuTxt);
        unit2Txt = view.findViewById(R.id.unit2Txt);
        batTemppb = view.findViewById(R.id.batteryTemperatureBar);
        cpuTemppb = view.findViewById(R.id.cpuTemperatureBar);
        capacityBar = view.findViewById(R.id.capacityBar);
        voltageBar = view.findViewById(R.id.voltageBar);
        currentBar = view.findViewById(R.id.currentBar);
        remainingCapacity = view.findViewById(R.id.remainingCapacity);
        lastChargeTime = view.findViewById(R.id.lastChageTime);
        batteryVoltage = view.findViewById(R.id.batteryVoltage);
        batteryCurrent = view.findViewById(R.id.batteryCurrent);
        Health = view.findViewById(R.id.Health);

        // The capacity is cast to int for the maximum, so any fraction is dropped. The progress is
        // the remaining capacity, so the fill shows remaining over total.
        capacityBar.setMax((int)MainActivity.getBatteryCapacity(getContext()));
        capacityBar.setProgress(MainActivity.remaingCapacity);
        remainingCapacity.setText("Remaining Capacity: "+ MainActivity.remaingCapacity + " mAh");
        // The text uses staticmBatteryCurrent while the bar uses mBatteryCurrent. These are two
        // separate fields and either can change without the other.
        batteryCurrent.setText("Battery Net Current: " + MainActivity.staticmBatteryCurrent + "mAh");
        currentBar.setProgress(MainActivity.mBatteryCurrent);
        // Charging takes priority over any stored time. When not charging and no time has been
        // recorded yet (null), the line reads Calibrating.
        if(MyService.isCharging == true) {
            lastChargeTime.setText("Time Since Last Charge: Charging");
        }
        else {
            if(MyService.currentTime != null) {
                lastChargeTime.setText("Time Since Last Charge: " + MyService.currentTime);
            }
            else lastChargeTime.setText("Time Since Last Charge: Calibrating");
        }
        batteryVoltage.setText("Battery Voltage: " + MainActivity.batteryVoltage+"V");
        // The voltage is truncated for the bar, so 3.9 V sets progress 3.
        voltageBar.setProgress((int)MainActivity.batteryVoltage);
        // Example: a reading of 0.8 truncates to 0 and takes this branch. The label reads
        // Calibrating, the unit is blanked, and the bar keeps its previous progress.
        if((int)MyService.getBatTemp2() <= 1){
            batteryTxt.setText("Battery Temperature: Calibrating");
            unitTxt.setText("");
        }
        else {
            // The bar always receives the Celsius value, whichever unit the text shows.
            batTemppb.setProgress((int) MyService.getBatTemp2());
            if(MyService.Celcius == true){
                unitTxt.setText(R.string.Celcius);
                batteryTxt.setText("Battery Temperature: " + (int) MyService.getBatTemp2());
            }
            else{
                unitTxt.setText(R.string.Fahrenheit);
                // F = C × 1.8 + 32, truncated after the sum: 36.6 °C gives 97.88, shown as 97.
                batteryTxt.setText("Battery Temperature: " + (int)((MyService.getBatTemp2() * 1.8) + 32));
            }
        }
        // This is the same calibrating rule as the battery temperature, applied to the CPU
        // reading.
        if((int)MyService.getCpuTemp2() <= 1){
            cpuTxt.setText("CPU Temperature: Calibrating");
            unit2Txt.setText("");
        }
        else {
            cpuTemppb.setProgress((int) MyService.getCpuTemp2());
            if(MyService.Celcius == true){
                unit2Txt.setText(R.string.Celcius);
                cpuTxt.setText("CPU Temperature: " + (int) MyService.getCpuTemp2());
            }
            else{
                unit2Txt.setText(R.string.Fahrenheit);
                cpuTxt.setText("CPU Temperature: " + (int)((MyService.getCpuTemp2() * 1.8) + 32));
            }
        }
        // This check uses the raw Celsius reading against 40 and ignores the calibrating branch,
        // so a reading of 0 reports Ok.
        if(MyService.getBatTemp2() < 40) Health.setText("Health: Ok");
        else Health.setText("Health: Phone is Warm");

        // Each label is looked up again by id and passed to MainActivity.changeTextSize with 18,
        // instead of reusing the static fields.
        MainActivity.changeTextSize(18, view.findViewById(R.id.unitTxt));
        MainActivity.changeTextSize(18, view.findViewById(R.id.cpuTxt));
        MainActivity.changeTextSize(18, view.findViewById(R.id.unit2Txt));
        MainActivity.changeTextSize(18, view.findViewById(R.id.batteryTxt));
        MainActivity.changeTextSize(18, view.findViewById(R.id.remainingCapacity));
        MainActivity.changeTextSize(18, view.findViewById(R.id.lastChageTime));
        MainActivity.changeTextSize(18, view.findViewById(R.id.batteryVoltage));
        MainActivity.changeTextSize(18, view.findViewById(R.id.batteryCurrent));
        MainActivity.changeTextSize(18, view.findViewById(R.id.Health));

        Log.d("FragmentTest","onCreateView1");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentTest", "onDestroy1");
    }

    /**
     * Only logs here; the static widget fields keep their references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentTest","onDestroyView1");
    }

}
