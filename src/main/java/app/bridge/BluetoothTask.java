package app.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import app.channel.ResultCallback;
import app.check.NullChecks;
import app.collect.EmptyItemList;
import app.collect.MapBuilder;
import app.core.RangeUtils;
import app.func.ResultSupplier;
import app.render.TaskRunner;
import app.types.KeyValue;
import app.types.UnitResult;
import java.util.List;
import java.util.Map;
import org.portal.portal_flutter.MainActivity;

/**
 * Variant 0 bonds with one address and returns its result map; variant 1 runs a discovery scan and
 * posts the device list to a callback on the UI thread.
 */
public final class BluetoothTask implements ResultSupplier {
    public final int variant;
    public final MainActivity activity;
    public final int timeout;
    public final Object value;

    public BluetoothTask(MainActivity activity, String address, int timeout) {
        this.variant = 0;
        this.activity = activity;
        this.value = address;
        this.timeout = timeout;
    }

    public BluetoothTask(MainActivity activity, int timeout, ResultCallback callback) {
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
                int i = org.portal.portal_flutter.MainActivity.FLAG_NONE;
                MainActivity activity = this.activity;
                activity.getClass();
                BluetoothAdapter btAdapter;
                try {
                    btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (btAdapter == null) {
                        map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_transport_unavailable"));
                    } else if (!btAdapter.isEnabled()) {
                        map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_disabled"));
                    } else {
                        // An address the adapter rejects raises IllegalArgumentException, which
                        // becomes "bad_host".
                        BluetoothDevice dev = btAdapter.getRemoteDevice(MainActivity.normalizeAddress(address));
                        NullChecks.checkNotNull(dev);
                        // The bond wait is held between 5 and 60 seconds; for example 2000 becomes
                        // 5000.
                        boolean ok = MainActivity.ensureBonded(dev, RangeUtils.clamp(this.timeout, 5000, 60000));
                        if (ok) {
                            map = MapBuilder.of(new KeyValue("ok", true), new KeyValue("err", "ok"));
                        } else {
                            map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bond_failed"));
                        }
                    }
                } catch (SecurityException denied) {
                    map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_permission_denied"));
                } catch (IllegalArgumentException badAddress) {
                    map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bad_host"));
                } catch (Exception e) {
                    // Any other failure reports its message, falling back to "bond_failed" when
                    // there is none.
                    String msg = e.getMessage();
                    if (msg == null) msg = "bond_failed";
                    map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", msg));
                }
                return map;
            default:
                ResultCallback cb = (ResultCallback) this.value;
                int i2 = org.portal.portal_flutter.MainActivity.FLAG_NONE;
                MainActivity activity2 = this.activity;
                activity2.getClass();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    // Every failure result still carries an empty device list, so callers can
                    // always read "devices".
                    map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_transport_unavailable"), new KeyValue("devices", EmptyItemList.INSTANCE));
                } else if (!adapter.isEnabled()) {
                    android.util.Log.i("PortalBt", "discover: bluetooth_disabled");
                    map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_disabled"), new KeyValue("devices", EmptyItemList.INSTANCE));
                } else {
                    Map<String, String> found = new java.util.LinkedHashMap<>();
                    // The receiver fills the insertion-ordered map keyed by address, so a device
                    // reported twice appears once.
                    DeviceReceiver r = new DeviceReceiver(activity2, found);
                    // stays null only when the discovery window ran to the end
                    map = null;
                    try {
                        activity2.registerDiscoveryReceiver(r);
                        MainActivity.prepareDiscovery(adapter);
                        // A scan already running is cancelled so this scan starts fresh.
                        if (adapter.isDiscovering()) adapter.cancelDiscovery();
                        if (!adapter.startDiscovery()) {
                            android.util.Log.w("PortalBt", "startDiscovery returned false");
                            map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_discovery_failed"), new KeyValue("devices", EmptyItemList.INSTANCE));
                        } else {
                            // The timeout here is in seconds, held to 2..12; for example 30
                            // becomes a 12 second wait.
                            long secs = RangeUtils.clamp(this.timeout, 2, 12);
                            Thread.sleep(secs * 1000L);
                        }
                    } catch (SecurityException ex) {
                        android.util.Log.w("PortalBt", "discover SecurityException: " + ex.getMessage());
                        map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_permission_denied"), new KeyValue("devices", EmptyItemList.INSTANCE));
                    } catch (Exception ex2) {
                        android.util.Log.w("PortalBt", "discover failed: " + ex2.getMessage());
                        map = MapBuilder.of(new KeyValue("ok", false), new KeyValue("err", "bluetooth_discovery_failed"), new KeyValue("devices", EmptyItemList.INSTANCE));
                    } finally {
                        try {
                            if (adapter.isDiscovering()) adapter.cancelDiscovery();
                        } catch (Exception ignored) {}
                        try {
                            activity2.getApplicationContext().unregisterReceiver(r);
                        } catch (Exception ignored) {}
                    }
                    // Only a scan that slept its full window reaches here, so devices are listed
                    // only on success.
                    if (map == null) {
                        List<Map<String, Object>> devs = new java.util.ArrayList<>(found.size());
                        for (Map.Entry<String, String> e : found.entrySet()) {
                            devs.add(MapBuilder.of(new KeyValue("address", e.getKey()), new KeyValue("name", e.getValue())));
                        }
                        android.util.Log.i("PortalBt", "discover ok: " + devs.size() + " device(s)");
                        map = MapBuilder.of(new KeyValue("ok", true), new KeyValue("err", "ok"), new KeyValue("devices", devs));
                    }
                }
                // Both outcomes go through the callback on the UI thread; the task itself returns
                // only the unit result.
                activity2.runOnUiThread(new TaskRunner(activity2, cb, map, 5));
                return UnitResult.INSTANCE;
        }
    }
}
