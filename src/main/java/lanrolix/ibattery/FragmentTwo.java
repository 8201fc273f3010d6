/*
 * Builds the alarm page: an overheat switch, a battery-percentage switch and a seek bar for the
 * alarm level. Each control starts from MainActivity.savesettings, with a MyService static as the
 * default. Changing a control updates MyService, the stored preference and, for the switches, a
 * status label held in MainActivity. The percentage switch also enables or dims the seek bar and
 * its three labels. The seek bar saves and applies its level only when the user releases it.
 */
package lanrolix.ibattery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class FragmentTwo extends Fragment {

    /**
     * The percentage listener uses adjustBatteryBar, BatteryPercentage and both description
     * labels, which are assigned only after it is registered. This works because the listener runs
     * later, on a click.
     */
    public static SeekBar adjustBatteryBar;
    public static TextView BatteryPercentage;
    public static TextView BatteryAlarmDescription;
    public static TextView BatteryAlarmDescription2;
    public static SwitchCompat BatteryPercentageAlarmSwitch;
    public static SwitchCompat OverHeatSwitch;



    public MainActivity activity;


    public FragmentTwo() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentTest", "onCreate2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FragmentTest","onCreateView2");

        View view = inflater.inflate(R.layout.fragment_two, container, false);
        OverHeatSwitch = view.findViewById(R.id.OverheatSwitch);
        // Defaults to MyService.BatteryAlarm when overHeat has never been stored.
        OverHeatSwitch.setChecked(MainActivity.savesettings.getBoolean("overHeat", MyService.BatteryAlarm));
        OverHeatSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Switching on also sets letvibrate2. Switching off leaves letvibrate2 unchanged.
                if(OverHeatSwitch.isChecked() == true)
                {
                    MyService.setBatteryAlarm(true);
                    MyService.letvibrate2 = true;
                    // MainActivity.overheatAlarmStatus must be non-null whenever this switch is
                    // clicked.
                    MainActivity.overheatAlarmStatus.setText("OverHeat Alarm: On");
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("overHeat", true);
                    MainActivity.editor.commit();
                    Log.d("AlarmTest","Overheat Alarm Set");
                }
                else if(OverHeatSwitch.isChecked() == false)
                {
                    MyService.setBatteryAlarm(false);
                    MainActivity.overheatAlarmStatus.setText("OverHeat Alarm: Off");
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("overHeat", false);
                    MainActivity.editor.commit();
                    Log.d("AlarmTest","Overheat Alarm Not Set");
                }
            }

        });
        BatteryPercentageAlarmSwitch = view.findViewById(R.id.BatteryPercentageSwitch);
        // Defaults to MyService.PercentageAlarm when batPercentage has never been stored.
        BatteryPercentageAlarmSwitch.setChecked(MainActivity.savesettings.getBoolean("batPercentage", MyService.PercentageAlarm));
        BatteryPercentageAlarmSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Enabled controls get alpha 1.0 and disabled ones 0.7. The preference, the widget
                // states, the MyService alarm flag and MainActivity.batteryPercentageAlarmStatus
                // all change in the same click.
                if(BatteryPercentageAlarmSwitch.isChecked() == true) { //if switch is on
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("batPercentage", true);
                    MainActivity.editor.commit();
                    adjustBatteryBar.setEnabled(true);
                    adjustBatteryBar.setAlpha(1.0f);
                    BatteryAlarmDescription.setEnabled(true);
                    BatteryAlarmDescription2.setEnabled(true);
                    BatteryAlarmDescription.setAlpha(1.0f);
                    BatteryAlarmDescription2.setAlpha(1.0f);
                    BatteryPercentage.setEnabled(true);
                    BatteryPercentage.setAlpha(1.0f);
                    MyService.setPercentageAlarm(true);
                    // letvibrate is set only when switching on; switching off leaves it unchanged.
                    MyService.letvibrate = true;
                    MainActivity.batteryPercentageAlarmStatus.setText("Battery Percentage Alarm: On");
                    Log.d("AlarmTest","Battery Alarm Set");
                }
                else if(BatteryPercentageAlarmSwitch.isChecked() == false){
                    // Save our setting
                    MainActivity.editor = MainActivity.savesettings.edit();
                    MainActivity.editor.putBoolean("batPercentage", false);
                    MainActivity.editor.commit();
                    adjustBatteryBar.setEnabled(false);
                    adjustBatteryBar.setAlpha(0.7f);
                    BatteryAlarmDescription.setEnabled(false);
                    BatteryAlarmDescription2.setEnabled(false);
                    BatteryAlarmDescription.setAlpha(0.7f);
                    BatteryAlarmDescription2.setAlpha(0.7f);
                    BatteryPercentage.setEnabled(false);
                    BatteryPercentage.setAlpha(0.7f);
                    MyService.setPercentageAlarm(false);
                    MainActivity.batteryPercentageAlarmStatus.setText("Battery Percentage Alarm: Off");
                    Log.d("AlarmTest","Battery Alarm Not Set");
                }
            }

            });
        BatteryAlarmDescription = view.findViewById(R.id.batteryAlarmDescription);
        BatteryAlarmDescription2 = view.findViewById(R.id.batteryAlarmDescription2);
        BatteryPercentage = view.findViewById(R.id.batteryAlarmPercentage);
        // This label shows the stored alarmProgress, while the next line shows
        // MyService.warningLevel. They differ whenever the stored value and the service field
        // disagree.
        BatteryPercentage.setText(MainActivity.savesettings.getInt("alarmProgress", MyService.warningLevel)+"%");
        BatteryAlarmDescription2.setText("Alarm Triggered At: "+MyService.warningLevel+"%");
        adjustBatteryBar = view.findViewById(R.id.adjustBatteryBar);
        OverHeatSwitch.setChecked(MainActivity.savesettings.getBoolean("overHeat", MyService.BatteryAlarm));
        // The seek bar listener is attached only further down, so setting the progress here
        // triggers no callback and leaves the label as set above.
        adjustBatteryBar.setProgress(MainActivity.savesettings.getInt("alarmProgress", MyService.warningLevel));
        // The initial enabled state follows MyService.PercentageAlarm, while the switch shows the
        // stored batPercentage. The two can disagree until the switch is clicked.
        if (MyService.PercentageAlarm == false) {
            BatteryAlarmDescription.setEnabled(false);
            BatteryAlarmDescription2.setEnabled(false);
            BatteryPercentage.setEnabled(false);
            adjustBatteryBar.setEnabled(false);
            adjustBatteryBar.setAlpha(0.7f);
            BatteryAlarmDescription.setAlpha(0.7f);
            BatteryAlarmDescription2.setAlpha(0.7f);
            BatteryPercentage.setAlpha(0.7f);
        }
        else if (MyService.PercentageAlarm == true) {
            BatteryAlarmDescription.setEnabled(true);
            BatteryAlarmDescription2.setEnabled(true);
            BatteryPercentage.setEnabled(true);
            adjustBatteryBar.setEnabled(true);
            BatteryAlarmDescription.setAlpha(1.0f);
            BatteryAlarmDescription2.setAlpha(1.0f);
            BatteryPercentage.setAlpha(1.0f);
        }

        adjustBatteryBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last progress reported to onProgressChanged. It starts at 0, and
            // onStopTrackingTouch saves whatever it holds.
            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change live, but nothing is stored or applied here.
                progressChangedValue = progress;
                BatteryPercentage.setText(progress+"%");
                Log.d("Seekbar", "Changing");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("Seekbar", "Start Tracking");
            }

            // Example: dragging to 20 and releasing stores alarmProgress 20, sets
            // MyService.warningLevel to 20 and shows "Alarm Triggered At: 20%".
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { MainActivity.editor = MainActivity.savesettings.edit();
                MainActivity.editor.putInt("alarmProgress", progressChangedValue);
                MainActivity.editor.commit();
                Log.d("Seekbar", "Stop Ady");
                MyService.warningLevel = progressChangedValue;
                BatteryAlarmDescription2.setText("Alarm Triggered At: "+progressChangedValue+"%");

                // The toast uses getActivity as its context, so the fragment must still be
                // attached when the touch ends.
                Toast.makeText(getActivity(), "Alarm Will Triggered At: "+progressChangedValue+"%",Toast.LENGTH_SHORT).show();
            }
        });


        // Switch labels get 15, section headings 18, and the percentage description and value 13.
        MainActivity.changeTextSize(15, view.findViewById(R.id.OverheatSwitch));
        MainActivity.changeTextSize(18, view.findViewById(R.id.overHeatAlarmDescription));
        MainActivity.changeTextSize(18, view.findViewById(R.id.BatteryPercentageDescription));
        MainActivity.changeTextSize(15, view.findViewById(R.id.BatteryPercentageSwitch));
        MainActivity.changeTextSize(13, view.findViewById(R.id.batteryAlarmDescription));
        MainActivity.changeTextSize(13, view.findViewById(R.id.batteryAlarmDescription2));
        MainActivity.changeTextSize(13, view.findViewById(R.id.batteryAlarmPercentage));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentTest", "onDestroy2");
    }

    /**
     * Only logs; the static widget fields still point at this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentTest","onDestroyView2");
    }




}
