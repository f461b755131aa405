package app.bridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.os.ParcelUuid;
import io.flutter.plugin.common.MethodCall;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.portal.portal_flutter.DartSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGattServer;

@RunWith(RobolectricTestRunner.class)
public class BleServerTest {
    DartSide dart = new DartSide();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The server accepts only the secret "s1".
     */
    Map<?, ?> start(File dir) {
        return dart.call("portal/ble", "bleStartServer", "receiveDir", dir.getPath(), "acceptedSecrets", List.of("s1"));
    }

    @Test
    public void startAndStopServer() throws Exception {
        File dir = Files.createTempDirectory("ble").toFile();
        // Bluetooth starts disabled, so the first start fails and leaves nothing running.
        assertEquals("bluetooth_disabled", start(dir).get("err"));
        shadowOf(adapter).setEnabled(true);
        assertEquals(Map.of("ok", true, "err", "ok"), start(dir));
        BleManager m = dart.activity.bleManager;
        BluetoothGattServer server = m.gattServer;
        assertTrue(m.running);
        // The registered callback is the manager's own gattCallback, which the next test drives by
        // hand.
        assertSame(m.gattCallback, shadowOf(server).getGattServerCallback());
        BluetoothGattService s = server.getService(BleUuids.serviceUuid);
        assertEquals(3, s.getCharacteristics().size());
        for (java.util.UUID u : new java.util.UUID[] {BleUuids.writeUuid, BleUuids.readUuid, BleUuids.notifyUuid}) {
            assertNotNull(s.getCharacteristic(u));
        }
        assertEquals(List.of(new ParcelUuid(BleUuids.serviceUuid)), shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids());
        // A second start while running is refused with already_running.
        assertEquals("already_running", start(dir).get("err"));
        assertEquals("ok", ((Map<?, ?>) dart.call("portal/ble", "bleStopServer")).get("err"));
        assertFalse(m.running);
        assertNull(m.gattServer);
        assertTrue(shadowOf(server).isClosed());
    }

    // a peer's requests, a file, a long write, and the error answers
    @Test
    public void serverAnswersPeer() throws Exception {
        File dir = Files.createTempDirectory("ble").toFile();
        shadowOf(adapter).setEnabled(true);
        start(dir);
        BleManager m = dart.activity.bleManager;
        ConnectionCallback cb = m.gattCallback;
        ShadowBluetoothGattServer ss = shadowOf(m.gattServer);
        BluetoothGattService s = m.gattServer.getService(BleUuids.serviceUuid);
        BluetoothGattCharacteristic w = s.getCharacteristic(BleUuids.writeUuid), r = s.getCharacteristic(BleUuids.readUuid),
                n = s.getCharacteristic(BleUuids.notifyUuid);
        BluetoothDevice peer = adapter.getRemoteDevice("11:22:33:44:55:66");
        // Status 0 and new state 2 (connected) make this device the server's peer.
        cb.onConnectionStateChange(peer, 0, 2);
        assertSame(peer, m.serverPeer);

        // Each request paired with the text expected both as the write response and as the notify
        // value. connect_exchange is accepted with a wrong secret. A clipboard request with a
        // wrong secret is not.
        String[][] cases = {
            {"{\"type\":\"ping\"}\n", "{\"type\":\"pong\",\"ok\":true,\"version\":1}"},
            {"{\"type\":\"connect_exchange\",\"secret\":\"bad\"}", "{\"type\":\"connect_exchange_ok\",\"version\":1}"},
            {"{\"type\":\"clipboard\",\"text\":\"hi\",\"secret\":\"bad\"}", "{\"type\":\"portal_auth_failed\"}"},
            {"{\"type\":\"clipboard\",\"text\":\"hi\",\"secret\":\"s1\"}", "OK"},
            {"not json", "ERR"},
        };
        for (String[] c : cases) {
            // A single write, not prepared, at offset 0, that needs a response.
            cb.onCharacteristicWriteRequest(peer, 1, w, false, true, 0, c[0].getBytes(UTF_8));
            assertEquals(c[1], last(ss.getResponses()));
            assertEquals(c[1], new String(n.getValue(), UTF_8));
        }
        // Payloads reach Dart through the main looper. Only connect_exchange and the accepted
        // clipboard produce one, so they are the last two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connect_exchange", payload(2).get("type"));
        Map<?, ?> p = payload(1);
        assertEquals("clipboard", p.get("type"));
        assertTrue(p.get("json").toString().contains("\"hi\""));

        // a prepared write in two parts, answered on execute by a notification
        n.setValue("-");
        // Offset 8 is the byte length of the first part, {"type":.
        cb.onCharacteristicWriteRequest(peer, 2, w, true, true, 0, "{\"type\":".getBytes(UTF_8));
        cb.onCharacteristicWriteRequest(peer, 3, w, true, true, 8, "\"ping\"}".getBytes(UTF_8));
        // Executing the prepared write joins both parts and handles them as one request.
        cb.onExecuteWrite(peer, 4, true);
        assertTrue(new String(n.getValue(), UTF_8).contains("pong"));

        // data without a header; then a header (answered without notification) and data in two writes
        cb.onCharacteristicWriteRequest(peer, 5, r, false, true, 0, "x".getBytes(UTF_8));
        assertEquals("ERR", last(ss.getResponses()));
        n.setValue("-");
        cb.onCharacteristicWriteRequest(peer, 6, w, false, true, 0,
                "{\"type\":\"file\",\"filename\":\"a/b.txt\",\"filesize\":5,\"secret\":\"s1\"}\n".getBytes(UTF_8));
        assertEquals("OK", last(ss.getResponses()));
        assertEquals("-", new String(n.getValue(), UTF_8));
        cb.onCharacteristicWriteRequest(peer, 7, r, false, true, 0, "hel".getBytes(UTF_8));
        // Until filesize bytes have arrived, the data sits in a .part file, with "/" in the name
        // replaced by "_".
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].endsWith("_a_b.txt.portal.part"));
        // Offset 3 continues after "hel". Reaching 5 bytes renames the part file and notifies OK.
        cb.onCharacteristicWriteRequest(peer, 8, r, false, true, 3, "lo".getBytes(UTF_8));
        assertEquals("OK", new String(n.getValue(), UTF_8));
        File[] got = dir.listFiles();
        assertEquals(1, got.length);
        assertTrue(got[0].getName().endsWith("_a_b.txt"));
        assertEquals("hello", new String(Files.readAllBytes(got[0].toPath()), UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("type", "file", "path", got[0].getAbsolutePath()), payload(1));

        // a peer that drops mid-transfer leaves no part file
        cb.onCharacteristicWriteRequest(peer, 9, w, false, true, 0,
                "{\"type\":\"file\",\"filename\":\"c\",\"filesize\":9,\"secret\":\"s1\"}".getBytes(UTF_8));
        cb.onCharacteristicWriteRequest(peer, 10, r, false, true, 0, "abc".getBytes(UTF_8));
        // The finished file plus the new part file, since only 3 of 9 bytes arrived.
        assertEquals(2, dir.list().length);
        cb.onConnectionStateChange(peer, 0, 0);
        assertNull(m.serverPeer);
        // A disconnect ends the transfer and deletes its part file.
        assertNull(m.serverTransfer);
        assertEquals(1, dir.list().length);
    }

    static String last(List<byte[]> list) {
        return new String(list.get(list.size() - 1), UTF_8);
    }

    /**
     * back 1 is the latest message sent to Dart, back 2 the one before.
     */
    Map<?, ?> payload(int back) {
        List<Map.Entry<String, MethodCall>> sent = dart.messenger.sentToDart;
        MethodCall call = sent.get(sent.size() - back).getValue();
        assertEquals("onPayload", call.method);
        return (Map<?, ?>) call.arguments;
    }
}
