/*
 * Runs the plug-in once end to end, as an engine page would, printing each call name and each
 * script it sends back: Bluetooth check, scan, connect, time sync, alarm, step sync, a stored
 * day's steps and clean. Every call goes through call(), which idles the main looper afterwards so
 * the answers print under that call's name.
 */
package com.SelviRia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.yc.peddemo.sdk.UTESQLOperate;
import com.yc.peddemo.utils.CalendarUtils;
import com.yc.peddemo.utils.GlobalVariable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * The engine's part, and no more: a host page that loads the plug-in and calls it as a page
 * would, with Robolectric's Bluetooth shadows playing the band. Run: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final String BAND = "C0:1A:2B:3C:4D:5E";

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Prints instead of rendering, so the answers appear on standard output.
        EBrowserView page = new EBrowserView(host) {
            @Override
            public void loadUrl(String js) {
                System.out.println("page <- " + js);
            }
        };
        EUExSelviRia plugin = new EUExSelviRia(host, page);

        call("openBlueBooth", () -> plugin.openBlueBooth(null));

        call("ScanSelviRia", () -> plugin.ScanSelviRia(null));
        BluetoothDevice band = adapter.getRemoteDevice(BAND);
        shadowOf(band).setName("MH28");
        BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(other).setName("Headset");
        // Both devices go to every registered scan callback; only the MH28 band is reported.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(band, -60, new byte[0]);
            scan.onLeScan(other, -75, new byte[0]);
        }
        // Three seconds of looper time bring on the scan report due at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        call("concentSelviRia", () -> {
            plugin.concentSelviRia(new String[]{"{\"address\":\"" + BAND + "\"}"});
            // The shadow reports the link up inside the same call, so the idle after it delivers
            // the connect answer.
            shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
        call("syncTime", () -> plugin.syncTime(null));
        // Alarm 1 at 7:30 on the days 1|4|16, which go out as the week mask 21.
        call("setAlam", () -> plugin.setAlam(new String[]{
                "{\"whickClock\":1,\"open\":true,\"hour\":7,\"minute\":30,\"weekPeroid\":\"1|4|16\"}"}));

        // the band's running totals of the day
        host.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE).edit()
                .putInt("steps", 4321).putFloat("distance", 3.2f).putFloat("calories", 150f).commit();
        call("startSyncStep", () -> plugin.startSyncStep(null));

        String today = CalendarUtils.getCalendar(0);
        // Seeds today's totals and two hours, 480 and 540, so getStepByDate has a day to report.
        UTESQLOperate store = new UTESQLOperate(host);
        store.inserOneDayOffLineAndBefore(today, 4321, 3.2f, 0, 150);
        store.insertOneHourStep(480, 1200, today);
        store.insertOneHourStep(540, 3121, today);
        call("getStepByDate", () -> plugin.getStepByDate(new String[]{"{\"date\":\"" + today + "\"}"}));

        call("clean", () -> plugin.clean());
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so the call bodies need no try blocks.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void call(String name, Call call) throws Exception {
        System.out.println("uexSelviRia." + name);
        call.run();
        // Runs the posted work, so each call's answers print before the next call's name.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
