/*
 * Shows live battery and temperature readings in a three-tab pager and keeps a background service
 * running and bound. onCreate builds the tabs, registers mBatInfoReceiver for battery-changed
 * broadcasts, starts and binds MyService through the static connection, records display metrics
 * for text scaling and finally starts a thread. Every 500 ms that thread posts an update to the UI
 * thread. Each update reads static state from MyService, the receiver and BatteryManager and
 * writes it into static views held by FragmentOne and FragmentTwo. Much of the state is static and
 * outlives a single activity instance. onDestroy stops the thread, unregisters the receiver and
 * unbinds.
 */
package lanrolix.ibattery;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    LockableViewPager viewPager;
    /**
     * Set from the binder in onServiceConnected; being static, it can be reached by other classes
     * without a reference to this activity.
     */
    public static MyService mBoundService;
    public mBatInfoReceiver myBatInfoReceiver;
    public TextView batteryPercentage,chargingStatus,batteryCapacity;
    /**
     * Static so other classes can reach them; assigned in onCreate and rewritten on every tick of
     * the update loop.
     */
    public static TextView overheatAlarmStatus,batteryPercentageAlarmStatus;
    public static float batteryVoltage;
    public static int remaingCapacity;
    public static DisplayMetrics displayMetrics;
    ImageView[] runningapp = new ImageView[5];
    int i = 1;
    public static SharedPreferences.Editor editor;
    BatteryManager mBatteryManager;
    public static SharedPreferences savesettings;
    /**
     * mBatteryCurrent holds the raw BatteryManager reading; staticmBatteryCurrent holds the same
     * reading after the update loop scales it to milliamperes.
     */
    public static int mBatteryCurrent, staticmBatteryCurrent;
    Drawable drawable;
    /**
     * Static, so it is shared by every activity instance; onCreate binds only while it is false,
     * and onDestroy clears it after unbinding.
     */
    public static boolean mServiceBound = false;
    /** Set when this instance calls bindService; the binding stands until unbindService. */
    boolean mBindCalled = false;

    /**
     * Static and shared by all instances; onServiceConnected casts the binder to
     * MyService.MyBinder, so it works only with a service that returns that type.
     */
    public static ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
            Log.d("Bind", "OnServiceDisconnected");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            MyService.MyBinder myBinder = (MyService.MyBinder) service;
            mBoundService = myBinder.getService();
            mServiceBound = true;
            Log.d("Bind", "OnServiceConnected");
        }
    };

    // Method to get Battery Capacity in mAhr
    public static double getBatteryCapacity(Context ctx) {
        Object mPowerProfile_ = null;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            // Uses reflection on the platform's internal PowerProfile class: it constructs the
            // class with the context, then invokes its getBatteryCapacity, and the cast unboxes
            // the returned Double. Any failure, such as the class or method being absent, is
            // caught and leaves the result at 0, so callers show 0 mAh instead of crashing. The
            // update loop calls this on every tick, building a new PowerProfile each time.
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(ctx);
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS).getMethod("getBatteryCapacity").invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Prevent Screen Sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Viewpager
        viewPager = findViewById(R.id.pager);
        // With swiping off, pages change only through the tabs or setCurrentItem.
        viewPager.setSwipeable(false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Insertion order fixes the page indices: 0 is Status, 1 is Alarm and 2 is Settings. The
        // tab icons below and the settings menu item both depend on that order.
        adapter.addFragment(new FragmentOne(), "Status");
        adapter.addFragment(new FragmentTwo(), "Alarm");
        adapter.addFragment(new FragmentThree(), "Settings");
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Builds one tab per page from getPageTitle, so the adapter must already hold all three
        // fragments; otherwise getTabAt(0..2) below would return null.
        tabLayout.setupWithViewPager(viewPager);
        final int[] ICONS = new int[]{
                R.drawable.status,
                R.drawable.alarm,
                R.drawable.setting
        };

        tabLayout.getTabAt(0).setIcon(ICONS[0]);
        tabLayout.getTabAt(1).setIcon(ICONS[1]);
        tabLayout.getTabAt(2).setIcon(ICONS[2]);
        // The first child of the TabLayout must be a LinearLayout for dividers to be drawn between
        // the tabs; otherwise this styling is skipped.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.white));
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(10);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }




        // Register Battery Receiver
        myBatInfoReceiver= new mBatInfoReceiver();
        registerReceiver(myBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryPercentage = findViewById(R.id.batteryPercentage);
        // Shows the level that the receiver's onReceive last stored, as a whole percent. The field
        // is 0 until a broadcast has been handled, and the 500 ms loop replaces this text
        // afterwards.
        batteryPercentage.setText((int) myBatInfoReceiver.getBatteryPct()+"%");
        chargingStatus = findViewById(R.id.chargingStatus);
        if (myBatInfoReceiver.getChargingStatus()){
            chargingStatus.setText("Status: Charging");
        } else{
            chargingStatus.setText("Status: Discharging");
        }
        batteryCapacity = findViewById(R.id.batteryCapacity);
        // The cast truncates the reflected capacity; the text shows 0 mAh when the lookup failed.
        batteryCapacity.setText("Battery Capacity: "+(int)getBatteryCapacity(this)+" mAh");

        overheatAlarmStatus = findViewById(R.id.overheatAlarmStatus);
        batteryPercentageAlarmStatus = findViewById(R.id.percentageAlarmStatus);

        // The initial alarm texts come from MyService's static flags; the update loop rewrites
        // them on every tick.
        if (MyService.BatteryAlarm){
            overheatAlarmStatus.setText("OverHeat Alarm: On");
        } else{
            overheatAlarmStatus.setText("OverHeat Alarm: Off");
        }

        if (MyService.PercentageAlarm){
            batteryPercentageAlarmStatus.setText("Battery Percentage Alarm: On");
        } else{
            batteryPercentageAlarmStatus.setText("Battery Percentage Alarm: Off");
        }

        // Binding is skipped while the static flag reports a live connection; mBindCalled then
        // stays false, so this instance's onDestroy won't unbind. Calling startService first keeps
        // the service running after the activity unbinds, which is why minimize leaves it alive
        // while exit calls stopService.
        if (!mServiceBound) {
            Intent startServiceIntent = new Intent(this, MyService.class);
            startService(startServiceIntent);
            bindService(startServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            mBindCalled = true;
            Log.d("Bind","Binded Again");
        }

        mBatteryManager=(BatteryManager)getSystemService(BATTERY_SERVICE);
        Log.d("TAG","I shouldn't be here");

        displayMetrics = new DisplayMetrics();
        // displayMetrics must be filled before changeTextSize is called, because that static
        // method reads it and would fail on null.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        changeTextSize(50,findViewById(R.id.batteryPercentage));
        changeTextSize(18,findViewById(R.id.chargingStatus));
        changeTextSize(18,findViewById(R.id.batteryCapacity));
        changeTextSize(15,findViewById(R.id.overheatAlarmStatus));
        changeTextSize(15,findViewById(R.id.percentageAlarmStatus));


        savesettings = getSharedPreferences("setting", MODE_PRIVATE);
        // Started last, so every view, the receiver and mBatteryManager that the loop reads are
        // already assigned.
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action;
        switch (item.getItemId()) {

            case R.id.setting:
                // Index 2 is the Settings page, added third in onCreate.
                viewPager.setCurrentItem(2);
                action= true;
                break;
            case R.id.about:
                showAboutDialog();
                action= true;
                break;
            case R.id.minimize:
                // Only closes the activity; the started service keeps running.
                finish();
                action = true;
                break;
            case R.id.exit:
                Intent myService = new Intent(MainActivity.this, MyService.class);
                // Clears the notifications with ids 2 and 3 through MyService's static manager
                // before stopping the service.
                MyService.mNotificationManager.cancel(2);
                MyService.mNotificationManager.cancel(3);
                stopService(myService);
                finish();
                action = true;
                break;
            default:
                action = super.onOptionsItemSelected(item);
                break;
        }
        return action;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (thread != null)
            // Notify the thread that it must finish
            thread.interrupt();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myBatInfoReceiver);

        // Unbinds even before onServiceConnected or after onServiceDisconnected. The flag is reset
        // because it is static and would otherwise block binding in the next activity instance.
        if (mBindCalled) {
            unbindService(mServiceConnection);
            mServiceBound = false;
        }
    }
    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so one
     * position indexes a matching fragment and title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The position must be below getCount, or List.get throws.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(android.support.v4.app.Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * Any dialog already tagged "dialog" is removed in the same transaction before the new one is
     * shown, so at most one copy exists. Adding the transaction to the back stack lets Back
     * dismiss the dialog and restore the earlier state.
     */
    public void showAboutDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        new MyCustomDialogFragment().show(ft, "dialog");
    }
    /**
     * Scales a base size by comparing the physical screen with a 2.68 x 4.76 inch reference,
     * taking the smaller of the width and height ratios so text fits both. Example: 1080 x 2160 px
     * at 420 dpi gives 2.57 x 5.14 in and ratios of 0.96 and 1.08, so 50 becomes (int)(50 x 0.96)
     * = 47 dip. Requires displayMetrics to be set by onCreate.
     */
    public static void changeTextSize( int initialSize, TextView tv) {
        // Find out the width and height of the screen
        double width = displayMetrics.widthPixels / displayMetrics.xdpi;
        double height = displayMetrics.heightPixels / displayMetrics.ydpi;
        Log.i("LOG", "The width of the tested emulator is: " + width);
        Log.i("LOG", "The height of the tested emulator is: " + height);

        // scale factor relative to a 2.68 x 4.76 inch reference display
        double scaleFactor = Math.min((width / 2.68),
                (height / 4.76));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (initialSize * scaleFactor));
    }

    /**
     * Loops until interrupted, sleeping 500 ms and then posting one update to the UI thread.
     * interrupt() in onDestroy either fails the while check or makes sleep throw
     * InterruptedException, which is caught and ends run. Views are changed only inside the posted
     * Runnable because Android views must be changed on the UI thread.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            try {
                while (!thread.isInterrupted()) {
                    sleep(500);
                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Log.d("TestService", "mserviceBound: " + MainActivity.mServiceBound);

                            // Temperatures below 40 count as healthy; 40 and above show the warm
                            // message.
                            if (MyService.getBatTemp2() < 40) {
                                FragmentOne.Health.setText("Health: Ok");
                            } else {
                                FragmentOne.Health.setText("Health: Phone is Warm");
                            }

                            // Display Alarm Status
                            if (MyService.BatteryAlarm==true){
                                overheatAlarmStatus.setText("OverHeat Alarm: On");
                            } else{
                                overheatAlarmStatus.setText("OverHeat Alarm: Off");
                            }

                            if (MyService.PercentageAlarm==true){
                                batteryPercentageAlarmStatus.setText("Battery Percentage Alarm: On");
                            } else{
                                batteryPercentageAlarmStatus.setText("Battery Percentage Alarm: Off");
                            }

                            // Read the battery current
                            mBatteryCurrent = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                            // Update Battery Percentage
                            batteryPercentage.setText((int)myBatInfoReceiver.getBatteryPct()+"%");

                            // Update Charging Status
                            if (MyService.isCharging){
                                chargingStatus.setText("Status: Charging");
                                FragmentOne.lastChargeTime.setText("Time Since Last Charge: Charging");
                            } else{
                                chargingStatus.setText("Status: Discharging");
                                if (MyService.currentTime!=null){
                                    FragmentOne.lastChargeTime.setText("Time Since Last Charge: "+MyService.currentTime);
                                }else{
                                    FragmentOne.lastChargeTime.setText("Time Since Last Charge: Calibrating");
                                }
                            }

                            // Update Battery Current


                            if (mBatteryCurrent <= 10000 && mBatteryCurrent >=-10000 ){
                                staticmBatteryCurrent = mBatteryCurrent;
                                if ((mBatteryCurrent)<0) {
                                    FragmentOne.currentBar.setEnabled(false);
                                    FragmentOne.currentBar.setProgress(staticmBatteryCurrent*-1);
                                } else{
                                    FragmentOne.currentBar.setEnabled(true);
                                    FragmentOne.currentBar.setProgress(staticmBatteryCurrent);
                                }
                                FragmentOne.batteryCurrent.setText("Battery Net Current: "+staticmBatteryCurrent+"mAh");

                            } else{
                                // Value is reported in microamperes
                                staticmBatteryCurrent = (mBatteryCurrent/1000);
                                FragmentOne.batteryCurrent.setText("Battery Net Current: "+staticmBatteryCurrent+"mAh");
                                if ((mBatteryCurrent/1000)<0) {
                                    FragmentOne.currentBar.setEnabled(false);
                                    FragmentOne.currentBar.setProgress(staticmBatteryCurrent*-1);
                                } else{
                                    FragmentOne.currentBar.setEnabled(true);
                                    FragmentOne.currentBar.setProgress(staticmBatteryCurrent);
                                }
                            }

                            //Update Battery Temperature
                            if ((int)MyService.getBatTemp2()<=1){
                                 FragmentOne.batteryTxt.setText("Battery Temperature: Calibrating");
                                FragmentOne.unitTxt.setText("");
                            } else{
                                // The progress bar always takes the Celsius value, whichever unit
                                // is chosen for the text.
                                FragmentOne.batTemppb.setProgress((int) MyService.getBatTemp2());
                            if (MyService.Celcius==true){
                                FragmentOne.unitTxt.setText(R.string.Celcius);
                                FragmentOne.batteryTxt.setText("Battery Temperature: " + (int)MyService.getBatTemp2());
                            } else{
                                FragmentOne.unitTxt.setText(R.string.Fahrenheit);
                                // Converts Celsius to Fahrenheit before truncating; for example,
                                // 35 gives 95.
                                FragmentOne.batteryTxt.setText("Battery Temperature: " + (int)(MyService.getBatTemp2()*1.8+32));
                            }
                            }

                            // Update CPU Temperature
                            if ((int)MyService.getCpuTemp2()<=1){
                                FragmentOne.cpuTxt.setText("CPU Temperature: Calibrating");
                                FragmentOne.unit2Txt.setText("");
                            } else{
                                FragmentOne.cpuTemppb.setProgress((int)MyService.getCpuTemp2());
                                if (MyService.Celcius==true){
                                    FragmentOne.unit2Txt.setText(R.string.Celcius);
                                    FragmentOne.cpuTxt.setText("CPU Temperature: " + (int)MyService.getCpuTemp2());
                                } else{
                                    FragmentOne.unit2Txt.setText(R.string.Fahrenheit);
                                    FragmentOne.cpuTxt.setText("CPU Temperature: " + (int)(MyService.getCpuTemp2()*1.8+32));
                                }
                            }

                            // Update Remaining Battery Capacity
                            remaingCapacity = (int)(getBatteryCapacity(getApplicationContext())*myBatInfoReceiver.getBatteryPct()/100);
                            FragmentOne.remainingCapacity.setText("Remaining Capacity: " + remaingCapacity+" mAh");
                            FragmentOne.capacityBar.setProgress(remaingCapacity);

                            // Update Battery Voltage
                            batteryVoltage = myBatInfoReceiver.getBatteryVoltage();
                            FragmentOne.batteryVoltage.setText("Battery Voltage: " + batteryVoltage + "V");
                            // Truncated to whole volts for the bar, so 4.2 V sets 4.
                            FragmentOne.voltageBar.setProgress((int)batteryVoltage);

                        // Battery Alarm Tab
                            FragmentTwo.adjustBatteryBar.setSecondaryProgress((int) myBatInfoReceiver.getBatteryPct());
                            FragmentTwo.BatteryAlarmDescription.setText("Current Battery Level: " + (int)myBatInfoReceiver.getBatteryPct()+"%");

                            // Debugging Purpose
                            mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                            mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                            mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    }
