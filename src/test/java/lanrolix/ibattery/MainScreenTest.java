/*
 * Checks the main screen after a launch at 55% and 30.0 °C while discharging: the header lines,
 * the three tabs, the binding to MyService, paging and the options menu. The later tests check
 * that Minimize keeps the service raising alarms after the activity is gone and that Exit clears
 * both notifications and stops the service. Every test starts from a fresh AppHost, so alarms
 * begin off and the header reads Off.
 */
package lanrolix.ibattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen with its tabs, and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppHost host;
    private MainActivity activity;
    private LockableViewPager pager;

    @Before
    public void launch() {
        host = new AppHost();
        // Sent before launch, so the sticky broadcast is already there when MyService registers.
        AppHost.battery(55, 100, 300, 4000, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, -300);
        activity = host.launch();
        pager = activity.findViewById(R.id.pager);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void launchShowsTheHeaderAndThreeTabsAndBindsTheService() {
        // The expected text is derived from the same getBatteryCapacity call, cast to int.
        assertEquals("Battery Capacity: " + (int) MainActivity.getBatteryCapacity(activity) + " mAh",
                activity.batteryCapacity.getText().toString());
        assertEquals("OverHeat Alarm: Off", MainActivity.overheatAlarmStatus.getText().toString());
        assertEquals("Battery Percentage Alarm: Off",
                MainActivity.batteryPercentageAlarmStatus.getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Status", "Alarm", "Settings"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // The started intent and the bound instance must both refer to the one service that
        // AppHost created.
        assertEquals(MyService.class.getName(), host.started.getComponent().getClassName());
        assertSame(host.service.get(), MainActivity.mBoundService);
        assertTrue(MainActivity.mServiceBound);
    }

    @Test
    public void aSwipeKeepsThePageAndATabChangesIt() {
        // A drag from near the right edge to x = 10 in 20 px steps, 10 ms apart, which is what a
        // left swipe would need.
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int x = pager.getWidth() - 30; x > 10; x -= 20) {
            time += 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, y, 0));
        AppHost.idle(Duration.ofSeconds(1));
        // After the swipe the pager is expected to be still on page 0.
        assertEquals(0, pager.getCurrentItem());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void settingsItemOpensTheSettingsTab() {
        // The PopupMenu only supplies an empty Menu to fill.
        Menu menu = new PopupMenu(activity, pager).getMenu();
        activity.onCreateOptionsMenu(menu);
        String[] items = {"Settings", "About", "Minimize", "Exit"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], menu.getItem(i).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.setting);
        AppHost.idle(Duration.ofSeconds(1));
        // Page 2 is the Settings tab, whose fragment sets ForceAlarmSwitch once it exists.
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(FragmentThree.ForceAlarmSwitch);
    }

    @Test
    public void aboutShowsOneDialogWhenChosenTwice() {
        shadowOf(activity).clickMenuItem(R.id.about);
        AppHost.idle(Duration.ZERO);
        shadowOf(activity).clickMenuItem(R.id.about);
        AppHost.idle(Duration.ZERO);
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) showing++;
        }
        // Choosing About twice must leave exactly one dialog showing.
        assertEquals(1, showing);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.about), message.getText().toString());
    }

    @Test
    public void minimizeClosesTheActivityAndTheServiceKeepsRaisingAlarms() {
        shadowOf(activity).clickMenuItem(R.id.minimize);
        assertTrue(activity.isFinishing());
        // Finishing must not have stopped the service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

        // Finishing does not run the lifecycle here, so the activity is taken down by hand.
        host.activity.pause().stop().destroy();
        MyService.setBatteryAlarm(true);
        // 410 tenths is 41 °C, above the 40 °C threshold.
        AppHost.battery(50, 100, 410, 4000, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, -300);
        AppHost.idle(Duration.ofSeconds(2));
        assertNotNull(shadowOf(MyService.mNotificationManager).getNotification(2));
    }

    @Test
    public void exitClearsTheAlarmNotificationsAndStopsTheService() {
        MyService.setBatteryAlarm(true);
        MyService.setPercentageAlarm(true);
        // Level 100 meets the default warningLevel of 100, and 45 °C passes 40 °C, so both alarms
        // fire. The test expects FULL with AC plugged to count as charging.
        AppHost.battery(100, 100, 450, 4200, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 10);
        AppHost.idle(Duration.ofSeconds(2));
        assertNotNull(shadowOf(MyService.mNotificationManager).getNotification(2));
        assertNotNull(shadowOf(MyService.mNotificationManager).getNotification(3));

        shadowOf(activity).clickMenuItem(R.id.exit);
        // These checks come straight after the click, with no idle, so Exit has to clear the
        // notifications at once.
        assertNull(shadowOf(MyService.mNotificationManager).getNotification(2));
        assertNull(shadowOf(MyService.mNotificationManager).getNotification(3));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
