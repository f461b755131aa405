/*
 * Runs one of two blocking Bluetooth jobs, picked by the constructor used: bonding with the device
 * at a given address, or scanning for nearby devices. The bonding job returns its status map
 * straight from get(). The scan job collects devices through a DeviceReceiver registered on the
 * activity and waits out a clamped window. It then posts the status map to the Flutter callback on
 * the UI thread and returns Unit. Every outcome, failures included, becomes a map with an "ok"
 * flag and an "err" code, and scan results also carry a "devices" list.
 */
package app.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import app.func.ResultSupplier;
import app.render.TaskRunner;
import kotlin.Pair;
import kotlin.Unit;
import java.util.List;
import java.util.Map;
import org.portal.portal_flutter.MainActivity;

public final class BluetoothTask implements ResultSupplier {
    /**
     * variant selects the branch in get(): 0 for bonding, 1 for discovery; value holds the address
     * string for 0 and the MethodChannel.Result for 1, and is cast back accordingly.
     */
    public final int variant;
    public final MainActivity activity;
    /**
     * Interpreted as milliseconds for bonding, clamped to 5000..60000, but as seconds for
     * discovery, clamped to 2..12.
     */
    public final int timeout;
    public final Object value;

    public BluetoothTask(MainActivity activity, String address, int timeout) {
        this.variant = 0;
        this.activity = activity;
        this.value = address;
        this.timeout = timeout;
    }

    public BluetoothTask(MainActivity activity, int timeout, MethodChannel.Result callback) {
        this.variant = 1;
        this.activity = activity;
        this.timeout = timeout;
        this.value = callback;
    }

    @Override
    public Object get() {
        Map map;
        switch (this.variant) {
            case 0:
                String address = (String) this.value;
                BluetoothAdapter btAdapter;
                try {
                    // getDefaultAdapter returns null on hardware without Bluetooth, which is
                    // reported as bluetooth_transport_unavailable.
                    btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (btAdapter == null) {
                        map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_transport_unavailable"));
                    } else if (!btAdapter.isEnabled()) {
                        map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_disabled"));
                    } else {
                        // getRemoteDevice throws IllegalArgumentException for a malformed address,
                        // which the catch below reports as bad_host.
                        BluetoothDevice dev = btAdapter.getRemoteDevice(MainActivity.normalizeAddress(address));
                        Intrinsics.checkNotNull(dev);
                        // The timeout is clamped before bonding: 1000 becomes 5000, 90000 becomes
                        // 60000, and 20000 passes unchanged.
                        boolean ok = MainActivity.ensureBonded(dev, RangesKt.coerceIn(this.timeout, 5000, 60000));
                        if (ok) {
                            map = MapsKt.mapOf(new Pair("ok", true), new Pair("err", "ok"));
                        } else {
                            map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bond_failed"));
                        }
                    }
                } catch (SecurityException denied) {
                    // SecurityException is caught ahead of the generic handler so a missing
                    // Bluetooth permission gets its own code.
                    map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_permission_denied"));
                } catch (IllegalArgumentException badAddress) {
                    map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bad_host"));
                } catch (Exception e) {
                    // Any other failure passes its message through as the error code, with
                    // bond_failed when the exception carries none.
                    String msg = e.getMessage();
                    if (msg == null) msg = "bond_failed";
                    map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", msg));
                }
                return map;
            default:
                MethodChannel.Result cb = (MethodChannel.Result) this.value;
                MainActivity activity2 = this.activity;
                // Unlike the bonding branch, these adapter checks sit outside any try, so an
                // exception here is not turned into a map.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_transport_unavailable"), new Pair("devices", EmptyList.INSTANCE));
                } else if (!adapter.isEnabled()) {
                    android.util.Log.i("PortalBt", "discover: bluetooth_disabled");
                    map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_disabled"), new Pair("devices", EmptyList.INSTANCE));
                } else {
                    // The LinkedHashMap keeps addresses in the order the receiver adds them, which
                    // becomes the order of the devices list; a repeated key keeps a single entry.
                    java.util.LinkedHashMap<String, String> found = new java.util.LinkedHashMap<>();
                    DeviceReceiver r = new DeviceReceiver(activity2, found);
                    // stays null only when the discovery window ran to the end
                    map = null;
                    try {
                        // Registering before startDiscovery lets found-device broadcasts from the
                        // very start of the scan reach the receiver.
                        activity2.registerDiscoveryReceiver(r);
                        MainActivity.prepareAdapter(adapter);
                        // Any scan already running is cancelled so this one starts from the
                        // beginning.
                        if (adapter.isDiscovering()) adapter.cancelDiscovery();
                        if (!adapter.startDiscovery()) {
                            android.util.Log.w("PortalBt", "startDiscovery returned false");
                            map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_discovery_failed"), new Pair("devices", EmptyList.INSTANCE));
                        } else {
                            // The window is in seconds: a timeout of 0 gives a 2 s sleep, 8 stays
                            // 8 s, and 30 is cut to 12 s; the worker thread blocks for the whole
                            // window.
                            long secs = RangesKt.coerceIn(this.timeout, 2, 12);
                            Thread.sleep(secs * 1000L);
                        }
                    } catch (SecurityException ex) {
                        android.util.Log.w("PortalBt", "discover SecurityException: " + ex.getMessage());
                        map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_permission_denied"), new Pair("devices", EmptyList.INSTANCE));
                    } catch (Exception ex2) {
                        android.util.Log.w("PortalBt", "discover failed: " + ex2.getMessage());
                        map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_discovery_failed"), new Pair("devices", EmptyList.INSTANCE));
                    } finally {
                        // The finally runs on success and on every failure, stopping the scan and
                        // unregistering the receiver; each step swallows its own exception so one
                        // failing does not skip the other.
                        try {
                            if (adapter.isDiscovering()) adapter.cancelDiscovery();
                        } catch (Exception ignored) {}
                        try {
                            activity2.getApplicationContext().unregisterReceiver(r);
                        } catch (Exception ignored) {}
                    }
                    // map is still null only if discovery started and the sleep finished without
                    // an exception, so only then is the collected list reported as success.
                    if (map == null) {
                        List<Map<String, Object>> devs = new java.util.ArrayList<>(found.size());
                        for (Map.Entry<String, String> e : found.entrySet()) {
                            devs.add(MapsKt.mapOf(new Pair("address", e.getKey()), new Pair("name", e.getValue())));
                        }
                        android.util.Log.i("PortalBt", "discover ok: " + devs.size() + " device(s)");
                        map = MapsKt.mapOf(new Pair("ok", true), new Pair("err", "ok"), new Pair("devices", devs));
                    }
                }
                // The result reaches Flutter through TaskRunner on the UI thread; for this variant
                // get() itself returns only Unit.
                activity2.runOnUiThread(new TaskRunner(activity2, cb, map, 5));
                return Unit.INSTANCE;
        }
    }
}
