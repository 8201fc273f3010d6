/*
 * Shows the settings page: three switches and a temperature-unit spinner. Each starts from the
 * preferences in MainActivity.savesettings and falls back to the matching static flag in
 * MyService. A click or selection writes the new value both to that MyService flag and, through
 * MainActivity.editor with a synchronous commit, to the preferences, so the two move together.
 * MainActivity.savesettings must be non-null before onCreateView runs. The force-alarm switch also
 * needs MyService.overHeatTone and fullChargeTone to be non-null when it is clicked.
 */
package lanrolix.ibattery;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class FragmentThree extends Fragment {

    /**
     * The click listeners read these static fields at click time rather than the view argument, so
     * they act on the latest inflated switches.
     */
    public static SwitchCompat ForceAlarmSwitch;
    public static SwitchCompat VibrationSwitch;
    public static SwitchCompat SoundSwitch;

    /**
     * The onCreate3 tag is logged when the object is constructed, not in onCreate.
     */
    public FragmentThree() {
        Log.d("FragmentTest", "onCreate3");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_three, container, false);
        Log.d("FragmentTest","onCreateView3");
        ForceAlarmSwitch = view.findViewById(R.id.ForceAlarmSwitch);
        // The stored forceAlarm value wins. MyService.ForceAlarm is only the default used when the
        // key has never been written.
        ForceAlarmSwitch.setChecked(MainActivity.savesettings.getBoolean("forceAlarm",MyService.ForceAlarm));
        ForceAlarmSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A switch toggles before its click listener runs, so isChecked already gives the
                // new state.
                if(ForceAlarmSwitch.isChecked() == true){
                    MyService.ForceAlarm = true;
                    // On: both tones go to the alarm stream. Off: both go back to the ring stream.
                    // The flag, both stream types and the stored key always change together.
                    MyService.overHeatTone.setStreamType(AudioManager.STREAM_ALARM);
                    MyService.fullChargeTone.setStreamType(AudioManager.STREAM_ALARM);
                    // Each change takes a fresh editor and stores it in the shared
                    // MainActivity.editor field. commit writes on the UI thread, and its boolean
                    // result is ignored.
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("forceAlarm", true);
                    MainActivity.editor.commit();
                }else if(ForceAlarmSwitch.isChecked() == false){
                    MyService.ForceAlarm = false;
                    MyService.overHeatTone.setStreamType(AudioManager.STREAM_RING);
                    MyService.fullChargeTone.setStreamType(AudioManager.STREAM_RING);
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("forceAlarm", false);
                    MainActivity.editor.commit();
                }
            }
        });
        VibrationSwitch = view.findViewById(R.id.VibrationSwitch);
        VibrationSwitch.setChecked(MainActivity.savesettings.getBoolean("vibration", MyService.Vibration));
        VibrationSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same pattern as force alarm, under the key vibration, with no audio side
                // effects.
                if(VibrationSwitch.isChecked() == true){
                    MyService.Vibration = true;
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("vibration", true);
                    MainActivity.editor.commit();
                }else if(VibrationSwitch.isChecked() == false){
                    MyService.Vibration = false;
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("vibration", false);
                    MainActivity.editor.commit();
                }
            }
        });
        SoundSwitch = view.findViewById(R.id.SoundSwitch);
        SoundSwitch.setChecked(MainActivity.savesettings.getBoolean("sound", MyService.Sound));
        SoundSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same pattern again, under the key sound.
                if(SoundSwitch.isChecked() == true){
                    MyService.Sound = true;
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("sound", true);
                    MainActivity.editor.commit();
                }else if(SoundSwitch.isChecked() == false){
                    MyService.Sound = false;
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("sound", false);
                    MainActivity.editor.commit();
                }
            }
        });

        // Spinner element
        final Spinner spinner = view.findViewById(R.id.spinner);

        // Spinner click listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Compares the selected text with the two labels added to the list below. Any other
            // text leaves both the flag and the stored celcius key unchanged.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // On selecting a spinner item
                String item = parentView.getItemAtPosition(position).toString();

                if (item == "Celcius") {
                    MyService.Celcius = true;
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("celcius", true);
                    MainActivity.editor.commit();
                }
                else if(item == "Fahrenheit"){
                    MyService.Celcius = false;
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("celcius", false);
                    MainActivity.editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // Position 0 is Celcius and 1 is Fahrenheit; the setSelection calls below depend on this
        // order.
        categories.add("Celcius");
        categories.add("Fahrenheit");

        // Only the closed spinner's view goes through getView here; drop-down rows use
        // simple_spinner_dropdown_item and are not resized. The my_spinner layout needs a child
        // with id text1, which is passed to changeTextSize with 18.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.my_spinner, categories){
            public View getView(int position, View convertView, ViewGroup parent){
                View v = super.getView(position, convertView, parent);
                MainActivity.changeTextSize(18, v.findViewById(R.id.text1));
                return v;
            }
        };
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // A stored celcius of true selects position 0, otherwise position 1. MyService.Celcius is
        // only the default when nothing is stored.
        if(MainActivity.savesettings.getBoolean("celcius", MyService.Celcius))
            spinner.setSelection(0);
        else spinner.setSelection(1);
        // Switch labels and the units heading all get the value 18.
        MainActivity.changeTextSize(18,view.findViewById(R.id.VibrationSwitch));
        MainActivity.changeTextSize(18,view.findViewById(R.id.ForceAlarmSwitch));
        MainActivity.changeTextSize(18,view.findViewById(R.id.SoundSwitch));
        MainActivity.changeTextSize(18,view.findViewById(R.id.TemperatureUnits));
        return view;

    }

    /**
     * Only logs; the static switch fields keep their references after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentTest", "onDestroy3");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentTest","onDestroyView3");
    }
}
