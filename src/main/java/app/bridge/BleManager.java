/*
 * Connects to a remote BLE peripheral by address and sends one payload through a GattCallback. It
 * then blocks the calling thread until that callback releases a latch or a clamped timeout ends,
 * and reports the outcome as a map with ok and err keys. probeHost and GattCallback share the
 * latch, a boolean status holder and a string result holder, which the callback fills from
 * Bluetooth callback threads. sendResponse is a separate static server-side helper that answers a
 * GATT request and also pushes the same bytes as a notification.
 */
package app.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.ble.io.BleFileWriter;
import kotlin.text.StringsKt;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class BleManager {
    public final Context context;
    public final Function1 listener;
    public Set acceptedSecrets;
    public final ConnectionCallback gattCallback;
    public volatile boolean running;
    public volatile BluetoothGattServer gattServer;
    public File receiveDir;
    public volatile File tempFile;
    public volatile File backupFile;
    public volatile long timeoutMs;
    public volatile long lastScanMs;
    public volatile BluetoothDevice serverPeer;
    public volatile ConnectionCallback.Transfer serverTransfer;

    public BleManager(Context context, Function1 listener) {
        this.context = context;
        this.listener = listener;
        // Starts as Kotlin's shared immutable empty set. Because the field is not final, callers
        // replace the whole set rather than adding to it.
        this.acceptedSecrets = EmptySet.INSTANCE;
        this.gattCallback = new ConnectionCallback(this);
    }

    /**
     * Encodes text as UTF-8 once and uses those bytes both for the direct response and for the
     * notification. The direct response is sent only when the client asked for one, with
     * GATT_SUCCESS and offset 0.
     */
    public static void sendResponse(BluetoothGattServer server, BluetoothDevice device, int requestId, boolean responseNeeded, String text) {
        BluetoothGattCharacteristic characteristic;
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = text.getBytes(charset);
        if (responseNeeded) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, bytes);
        }
        // The same text is also pushed as a notification when the service is present
        BluetoothGattService service = server.getService(BleUuids.serviceUuid);
        if (service != null) {
            characteristic = service.getCharacteristic(BleUuids.notifyUuid);
        } else {
            characteristic = null;
        }
        // If the service or its notify characteristic is absent, nothing more is sent and no error
        // is raised. The notification goes out with confirm set to false, so it is not an
        // indication.
        if (characteristic != null) {
            characteristic.setValue(bytes);
            server.notifyCharacteristicChanged(device, characteristic, false);
        }
    }

    public final Map probeHost(String host, String payload, int timeoutMillis, BleFileWriter fileWriter) {
        Pair[] pairs;
        String upperCase;
        String withoutBle;
        String address;
        int waitTime;
        // Example: " BLE:aa:bb:cc:dd:ee:ff " trims to "BLE:aa:...", the case-insensitive check
        // drops four characters, and upper-casing gives "AA:BB:CC:DD:EE:FF". The checks run in a
        // fixed order, so "ble:bt:X" loses both prefixes, but "bt:ble:X" keeps "BLE:".
        String normalizedHost = StringsKt.trim(host).toString();
        Locale locale = Locale.ROOT;
        // Strip optional "ble:" and "bt:" prefixes from the host
        String lowerCase = normalizedHost.toLowerCase(locale);
        if (lowerCase.startsWith("ble:")) {
            withoutBle = normalizedHost.substring(4);
        } else {
            withoutBle = normalizedHost;
        }
        String lowerCaseRest = withoutBle.toLowerCase(locale);
        if (lowerCaseRest.startsWith("bt:")) {
            address = withoutBle.substring(3);
        } else {
            address = withoutBle;
        }
        // getRemoteDevice needs the upper-case, colon-separated hex form and throws
        // IllegalArgumentException on a malformed address. The generic catch reports that
        // exception's message as err.
        upperCase = address.toUpperCase(locale);
        // Only an empty remainder is rejected here, for example an input of just "ble:".
        if (upperCase.length() == 0) {
            return MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("err", "bad_host"));
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            return MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("err", "ble_unavailable"));
        }
        if (!defaultAdapter.isEnabled()) {
            return MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("err", "bluetooth_disabled"));
        }
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Ref.BooleanRef statusRef = new Ref.BooleanRef();
        Ref.ObjectRef resultRef = new Ref.ObjectRef();
        // status starts false and result starts as "timeout". If nothing reports before the wait
        // ends, the map reads ok=false, err=timeout.
        resultRef.element = "timeout";
        // The callback writes into these holders from another thread while this thread is blocked
        // on the latch.
        GattCallback gattCallback = new GattCallback(countDownLatch, resultRef, payload, fileWriter, statusRef);
        BluetoothGatt gatt = null;
        try {
            BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(upperCase);
            // TRANSPORT_LE forces LE rather than classic Bluetooth.
            gatt = remoteDevice.connectGatt(this.context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            // Wait between 3 and 120 seconds
            if (timeoutMillis >= 3000) {
                waitTime = timeoutMillis;
                if (waitTime > 120000) {
                    waitTime = 120000;
                }
            } else {
                waitTime = 3000;
            }
            // Example: 500 becomes 3000, 60000 stays as it is, and 200000 becomes 120000. The
            // boolean from await is ignored, so a timeout and a released latch differ only in what
            // the holders contain.
            countDownLatch.await(waitTime, TimeUnit.MILLISECONDS);
        } catch (SecurityException unused) {
            return MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("err", "bluetooth_permission_denied"));
        } catch (Exception e) {
            Pair[] errorPairs = new Pair[2];
            errorPairs[0] = new Pair("ok", Boolean.FALSE);
            String message = e.getMessage();
            if (message != null) {
                pairs = errorPairs;
            } else {
                pairs = errorPairs;
                message = "ble_error";
            }
            pairs[1] = new Pair("err", message);
            return MapsKt.mapOf(pairs);
        } finally {
            // Runs on every path, including the early returns from the catches, so the connection
            // is closed whether or not the callback finished. A failing close is swallowed so it
            // cannot replace the result.
            if (gatt != null) {
                try {
                    gatt.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The map is built from the holders' values at this moment, so callbacks arriving later
        // cannot change what is returned.
        return MapsKt.mapOf(new Pair("ok", Boolean.valueOf(statusRef.element)), new Pair("err", resultRef.element));
    }
}
