/*
 * Runs the app once the way a user would, with AppHost standing in for the device. It feeds
 * battery and CPU readings taken from system properties, launches MainActivity and lets both
 * refresh loops run once. It then prints the header and Status tab lines and draws the window into
 * a PNG file.
 */
package lanrolix.ibattery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does, with Robolectric as the host: the battery values come from the
 * command line (see README.md), then it prints the text of the header and the Status tab and saves
 * the screen to target/screen.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        // Integer.getInteger reads -D system properties and falls back to the defaults shown. The
        // temperature is in tenths of a degree, and status and plugged are BatteryManager codes.
        AppHost.battery(Integer.getInteger("level", 80), Integer.getInteger("scale", 100),
                Integer.getInteger("temperature", 310), Integer.getInteger("voltage", 4000),
                Integer.getInteger("status", 3), Integer.getInteger("plugged", 0),
                Integer.getInteger("current", -400));
        // In millidegrees: 42000 is 42 °C.
        AppHost.cpuTemperature(Integer.getInteger("cpu", 42000));
        MainActivity activity = host.launch();
        // Without a refresh the text views would still show their values from before the readings.
        AppHost.refresh();

        // Each inner array is one printed line, so a value and its unit print together.
        TextView[][] lines = {{activity.batteryPercentage}, {activity.chargingStatus},
                {activity.batteryCapacity}, {MainActivity.overheatAlarmStatus},
                {MainActivity.batteryPercentageAlarmStatus},
                {FragmentOne.batteryTxt, FragmentOne.unitTxt}, {FragmentOne.cpuTxt, FragmentOne.unit2Txt},
                {FragmentOne.remainingCapacity}, {FragmentOne.batteryVoltage}, {FragmentOne.batteryCurrent},
                {FragmentOne.lastChargeTime}, {FragmentOne.Health}};
        for (TextView[] line : lines) {
            StringBuilder text = new StringBuilder();
            for (TextView view : line) text.append(view.getText());
            System.out.println(text);
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window, which needs native graphics mode to be
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it has to exist already.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
        host.close();
    }
}
