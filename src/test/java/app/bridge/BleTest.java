package app.bridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.portal.portal_flutter.DartSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Every BluetoothGatt in these tests is shadowed by OneOperationGatt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleTest.OneOperationGatt.class)
public class BleTest {
    /** As Android's stack: one GATT operation at a time, so a descriptor write stays pending, and
     *  other writes are refused, until the peer answers it. */
    @Implements(BluetoothGatt.class)
    public static class OneOperationGatt extends ShadowBluetoothGatt {
        BluetoothGattDescriptor pending;

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            // The write is never sent on its own. The fake peer must answer it with
            // onDescriptorWrite.
            pending = descriptor;
            return true;
        }

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            // While a descriptor write is pending, characteristic writes fail, so the app must
            // wait for onDescriptorWrite.
            return pending == null && super.writeCharacteristic(characteristic);
        }
    }

    static final UUID[] ALL = {BleUuids.writeUuid, BleUuids.readUuid, BleUuids.notifyUuid};
    DartSide dart = new DartSide();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void on() {
        shadowOf(adapter).setEnabled(true);
    }

    // Plays the peer at addr: offers the Portal service with the given characteristics (descriptorUuid:
    // the notify characteristic's 0x2902, whose write it answers), logs each value the app writes
    // ("W" write / "R" read characteristic + text), then, if a write reached it, notifies answer (if any).
    List<String> peer(String addr, String answer, UUID... uuids) {
        // The app writes from its own thread, so the log must tolerate concurrent adds.
        List<String> log = new CopyOnWriteArrayList<>();
        shadowOf(adapter.getRemoteDevice(addr)).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService s = new BluetoothGattService(BleUuids.serviceUuid, 0);
            for (UUID u : uuids) {
                // An identity comparison, which works because callers pass the BleUuids constants
                // themselves. descriptorUuid must come after notifyUuid in uuids, or
                // getCharacteristic returns null.
                if (u == BleUuids.descriptorUuid) {
                    // 1 | 16 is PERMISSION_READ | PERMISSION_WRITE.
                    s.getCharacteristic(BleUuids.notifyUuid).addDescriptor(new BluetoothGattDescriptor(u, 1 | 16));
                    continue;
                }
                // 8 | 16 is PROPERTY_WRITE | PROPERTY_NOTIFY, with no permissions.
                s.addCharacteristic(new BluetoothGattCharacteristic(u, 8 | 16, 0) {
                    @Override
                    public boolean setValue(byte[] v) {
                        // Values set on the notify characteristic are not logged, because the peer
                        // sets them itself below.
                        if (u != BleUuids.notifyUuid) log.add((u == BleUuids.readUuid ? "R" : "W") + new String(v, UTF_8));
                        return super.setValue(v);
                    }
                });
            }
            OneOperationGatt g = Shadow.extract(gatt);
            g.addDiscoverableService(s);
            BluetoothGattCallback app = g.getGattCallback();
            app.onConnectionStateChange(gatt, 0, 2);
            // The descriptor write is answered only if the app made one, which happens only when
            // the 0x2902 descriptor is offered.
            if (g.pending != null) {
                BluetoothGattDescriptor d = g.pending;
                g.pending = null;
                app.onDescriptorWrite(gatt, d, 0);
            }
            BluetoothGattCharacteristic n = s.getCharacteristic(BleUuids.notifyUuid);
            // The peer answers only after a write reached it. A null answer leaves the app to time
            // out.
            if (answer != null && g.getLatestWrittenBytes() != null) {
                n.setValue(answer.getBytes(UTF_8));
                app.onCharacteristicChanged(gatt, n, n.getValue());
            }
        });
        return log;
    }

    String err(String method, Object... args) {
        return (String) ((Map<?, ?>) dart.call("portal/ble", method, args)).get("err");
    }

    // a silent peer -> timeout
    @Test
    public void pingAndTimeout() {
        List<String> log = peer("AA:BB:CC:DD:EE:01", "{\"type\":\"pong\",\"ok\":true}", ALL);
        // A lower-case "ble:" target is accepted, and the quote in the secret must come out
        // escaped in the JSON.
        assertEquals(Map.of("ok", true, "err", "ok"),
                dart.call("portal/ble", "blePing", "target", "ble:aa:bb:cc:dd:ee:01", "secret", "s\"1", "timeoutMs", 500));
        assertEquals(List.of("W{\"type\":\"ping\",\"secret\":\"s\\\"1\"}\n"), log);
        peer("AA:BB:CC:DD:EE:02", null, ALL);
        // A silent peer with a 10 ms timeout gives "timeout".
        assertEquals("timeout", err("blePing", "target", "AA:BB:CC:DD:EE:02", "timeoutMs", 10));
    }

    @Test
    public void sendJson() throws Exception {
        List<String> log = peer("AA:BB:CC:DD:EE:03", "OK", ALL);
        assertEquals(Map.of("ok", true, "err", "ok"), dart.call("portal/ble", "bleSendJson", "target", "bt:AA:BB:CC:DD:EE:03",
                "json", Map.of("type", "clipboard", "text", "hi"), "secret", "s1", "timeoutMs", 500));
        assertEquals(1, log.size());
        JSONObject sent = new JSONObject(log.get(0).substring(1));
        assertEquals("clipboard", sent.get("type"));
        assertEquals("hi", sent.get("text"));
        assertEquals("s1", sent.get("secret"));
        // Every request written is one JSON line ending in "\n".
        assertTrue(log.get(0).endsWith("}\n"));
        // the request waits until the notify characteristic's descriptor write is answered
        log = peer("AA:BB:CC:DD:EE:08", "OK", BleUuids.writeUuid, BleUuids.notifyUuid, BleUuids.descriptorUuid);
        // Without the descriptor answer the write would be refused, so "ok" shows the app waited
        // for it.
        assertEquals("ok", err("bleSendJson", "target", "AA:BB:CC:DD:EE:08", "json", Map.of("type", "x"), "timeoutMs", 500));
        assertEquals(List.of("W{\"type\":\"x\"}\n"), log);
    }

    @Test
    public void sendFile() throws Exception {
        File f = File.createTempFile("pic", ".bin");
        byte[] bytes = new byte[1300];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ('a' + i % 26);
        Files.write(f.toPath(), bytes);
        List<String> log = peer("AA:BB:CC:DD:EE:04", null, ALL);
        assertEquals(Map.of("ok", true, "err", "ok"), dart.call("portal/ble", "bleSendFile", "target", "AA:BB:CC:DD:EE:04",
                "path", f.getPath(), "secret", "s1", "timeoutMs", 500));
        JSONObject header = new JSONObject(log.get(0).substring(1));
        assertEquals(f.getName(), header.get("filename"));
        assertEquals(1300, header.getInt("filesize"));
        assertEquals("s1", header.get("secret"));
        String s = new String(bytes, UTF_8);
        // The header goes to the write characteristic and the data to the read one, in 512-byte
        // chunks: 512 + 512 + 276 = 1300.
        assertEquals(List.of("R" + s.substring(0, 512), "R" + s.substring(512, 1024), "R" + s.substring(1024)), log.subList(1, log.size()));
    }

    // the errors the client side names
    @Test
    public void errorPaths() throws Exception {
        peer("AA:BB:CC:DD:EE:05", "{\"type\":\"portal_auth_failed\"}", ALL);
        assertEquals("auth", err("blePing", "target", "AA:BB:CC:DD:EE:05", "timeoutMs", 500));
        peer("AA:BB:CC:DD:EE:06", "ERR", ALL);
        assertEquals("bad_response", err("bleSendJson", "target", "AA:BB:CC:DD:EE:06", "json", Map.of("type", "x"), "timeoutMs", 500));
        // A service without the notify characteristic counts as missing.
        peer("AA:BB:CC:DD:EE:07", null, BleUuids.writeUuid, BleUuids.readUuid);
        assertEquals("ble_service_missing", err("blePing", "target", "AA:BB:CC:DD:EE:07", "timeoutMs", 500));
        // A target that is blank after its prefix is bad_host. Other unparsable addresses report a
        // message instead.
        assertEquals("bad_host", err("blePing", "target", " ble: "));
        assertTrue(err("blePing", "target", "not-an-address").contains("not a valid"));
        assertEquals("bad_file", err("bleSendFile", "target", "AA:BB:CC:DD:EE:05", "path", "/no/such/file"));
        File big = File.createTempFile("big", ".bin");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 2097153 is 2 * 1048576 + 1, one byte over 2 MiB.
            raf.setLength(2097153);
        }
        assertEquals("ble_size_limit", err("bleSendFile", "target", "AA:BB:CC:DD:EE:05", "path", big.getPath()));
        shadowOf(adapter).setEnabled(false);
        // The disabled adapter is reported before the empty json is looked at.
        assertEquals("bluetooth_disabled", err("bleSendJson", "target", "AA:BB:CC:DD:EE:05"));
    }
}
