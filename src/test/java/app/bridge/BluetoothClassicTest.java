package app.bridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.portal.portal_flutter.DartSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothClassicTest.Peer.class)
public class BluetoothClassicTest {
    /** Keeps the socket that the app connects, so that the test can play the remote peer. */
    @Implements(BluetoothSocket.class)
    public static class Peer extends ShadowBluetoothSocket {
        /**
         * Written on the app's connecting thread and polled from the test thread.
         */
        static volatile Peer last;

        @Implementation
        protected void connect() throws IOException {
            super.connect();
            // Recorded only after a successful connect, so the test never plays a socket that
            // failed.
            last = this;
        }
    }

    static final String A = "AA:BB:CC:DD:EE:01", B = "AA:BB:CC:DD:EE:02";
    static final Map<String, Object> OK = Map.of("ok", true, "err", "ok");
    DartSide dart;
    BluetoothAdapter adapter;
    String req;
    byte[] raw;

    @Before
    public void setUp() {
        dart = new DartSide();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Only A is bonded. B is not.
        shadowOf(adapter.getRemoteDevice(A)).setBondState(BluetoothDevice.BOND_BONDED);
    }

    /** Calls portal/bt with target A and secret "s"; unless reply is null the peer answers it and reads the request line and extra raw bytes. */
    Map<?, ?> bt(String method, String reply, int extra, Object... args) throws Exception {
        // Cleared so the poll below cannot pick up the socket of an earlier call.
        Peer.last = null;
        Map<String, Object> m = DartSide.args(args);
        // The default target has a lower-case address after "bt:", so both prefix and case are
        // normalised.
        m.putIfAbsent("target", "bt:" + A.toLowerCase());
        m.putIfAbsent("secret", "s");
        DartSide.Reply r = dart.send("portal/bt", method, m);
        if (reply != null) {
            // Waits up to 1000 * 5 ms = 5 s for the app to connect.
            for (int i = 0; Peer.last == null && i < 1000; i++) Thread.sleep(5);
            // answered first, so that a request shorter than awaited ends the read instead of blocking
            OutputStream out = Peer.last.getInputStreamFeeder();
            out.write((reply + "\n").getBytes(UTF_8));
            out.flush();
            InputStream in = Peer.last.getOutputStreamSink();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // The request line ends at "\n" or at the end of the stream.
            for (int c; (c = in.read()) >= 0 && c != '\n'; ) line.write(c);
            req = line.toString("UTF-8");
            // Blocks until extra bytes arrive or the stream ends.
            raw = in.readNBytes(extra);
        }
        // With a null reply no peer is played, so the call must finish on its own, before any
        // connect.
        DartSide.await(r, 10000);
        return (Map<?, ?>) r.value;
    }

    JSONObject sent() throws Exception {
        return new JSONObject(req);
    }

    ClipData clip() {
        return ((ClipboardManager) dart.activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
    }

    @Test
    public void localAddress() {
        // The adapter has no address until one is set.
        assertEquals(Map.of("ok", false, "err", "no_address"), dart.call("portal/bt", "btGetLocalAddress"));
        shadowOf(adapter).setAddress("11:22:33:44:55:66");
        assertEquals(Map.of("ok", true, "err", "ok", "address", "11:22:33:44:55:66"), dart.call("portal/bt", "btGetLocalAddress"));
    }

    @Test // bonded, then one that bonds when asked
    public void bond() {
        assertEquals(OK, dart.call("portal/bt", "btBond", "target", "bt:" + A.toLowerCase()));
        // B becomes bonded only through createBond during the call.
        shadowOf(adapter.getRemoteDevice(B)).setCreatedBond(true);
        assertEquals(OK, dart.call("portal/bt", "btBond", "target", B));
        assertEquals(Map.of("ok", false, "err", "bad_host"), dart.call("portal/bt", "btBond", "target", "bt:nope"));
    }

    @Test
    public void discover() throws Exception {
        DartSide.Reply r = dart.send("portal/bt", "btDiscover", DartSide.args("durationSec", 1));
        // The broadcasts are sent only after discovery has started, so they reach the app while it
        // is collecting.
        for (int i = 0; !adapter.isDiscovering() && i < 1000; i++) Thread.sleep(5);
        for (String a : new String[] {A, B}) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(a));
            // A's name is sent with spaces to check trimming. B has no name, so its address is
            // reported as the name.
            dart.activity.getApplicationContext().sendBroadcast(a == A ? found.putExtra(BluetoothDevice.EXTRA_NAME, " Laptop ") : found);
        }
        DartSide.await(r, 5000);
        assertEquals(Map.of("ok", true, "err", "ok", "devices",
                List.of(Map.of("address", "bt:" + A, "name", "Laptop"), Map.of("address", "bt:" + B, "name", B))), r.value);
        shadowOf(adapter).setEnabled(false);
        // A disabled adapter still answers with an empty devices list.
        assertEquals(Map.of("ok", false, "err", "bluetooth_disabled", "devices", List.of()), dart.call("portal/bt", "btDiscover", "durationSec", 2));
    }

    @Test // channel 99 falls back to 12 (no socket opens on 99)
    public void ping() throws Exception {
        assertEquals(OK, bt("btPing", "{\"type\":\"pong\",\"ok\":true,\"version\":1}", 0, "channel", 99));
        assertEquals("{\"type\":\"ping\",\"secret\":\"s\"}", req);
    }

    @Test
    public void sendText() throws Exception {
        // The non-ASCII text checks that the request line is UTF-8 on both sides.
        assertEquals(OK, bt("btSendText", "OK", 0, "text", "héllo"));
        assertEquals("{\"type\":\"clipboard\",\"text\":\"héllo\",\"secret\":\"s\"}", req);
    }

    @Test
    public void sendJson() throws Exception {
        assertEquals(OK, bt("btSendJson", "OK", 0, "json", Map.of("type", "note", "n", 1)));
        assertEquals("note", sent().get("type"));
        assertEquals(1, sent().get("n"));
        assertEquals("s", sent().get("secret"));
        // inline HTML, trimmed
        assertEquals(OK, bt("btSendJson", "OK", 0, "json", Map.of("type", "clipboard_html", "html", " <b>x</b> ", "plain_fallback", "x")));
        assertEquals("clipboard_html", sent().get("type"));
        assertEquals("<b>x</b>", sent().get("html"));
        assertEquals("x", sent().get("plain_fallback"));
        assertEquals("s", sent().get("secret"));
        // above 512 KiB: a header, then the HTML bytes
        String big = "<p>" + "a".repeat(600000) + "</p>";
        assertEquals(OK, bt("btSendJson", "OK", big.length(), "json", Map.of("type", "clipboard_html", "html", big, "text", "a")));
        assertEquals("clipboard_html_body", sent().get("type"));
        // Only the size goes in the header line. The HTML follows as raw bytes.
        assertEquals(big.length(), sent().get("html_size"));
        assertEquals("a", sent().get("plain_fallback"));
        assertEquals(big, new String(raw, UTF_8));
        // no HTML: the text goes as a clipboard request
        assertEquals(OK, bt("btSendJson", "OK", 0, "json", Map.of("type", "clipboard_html", "html", " ", "text", " plain ")));
        assertEquals("{\"type\":\"clipboard\",\"text\":\"plain\",\"secret\":\"s\"}", req);
    }

    @Test
    public void sendFile() throws Exception {
        File f = new File(dart.activity.getCacheDir(), "a.txt");
        Files.write(f.toPath(), "hello".getBytes(UTF_8));
        // Extra 5 reads back "hello" after the header line.
        assertEquals(OK, bt("btSendFile", "OK", 5, "path", f.getPath()));
        assertEquals("{\"type\":\"file\",\"filename\":\"a.txt\",\"filesize\":5,\"secret\":\"s\"}", req);
        assertEquals("hello", new String(raw, UTF_8));
    }

    @Test
    public void pullClipboard() throws Exception {
        Map<?, ?> m = bt("btPullClipboard", "{\"type\":\"clipboard\",\"text\":\"hi\"}", 0);
        assertEquals("{\"type\":\"get_clipboard\",\"secret\":\"s\"}", req);
        assertEquals(List.of(true, "ok", "hi"), List.of(m.get("ok"), m.get("err"), m.get("text")));
        assertEquals("hi", clip().getItemAt(0).getText().toString());
        m = bt("btPullClipboard", "{\"type\":\"clipboard_html\",\"html\":\"<b>b</b>\",\"plain_fallback\":\"b\"}", 0);
        assertEquals(List.of(true, "ok", "b"), List.of(m.get("ok"), m.get("err"), m.get("text")));
        assertEquals("<b>b</b>", clip().getItemAt(0).getHtmlText());
        assertEquals("auth", bt("btPullClipboard", "{\"type\":\"portal_auth_failed\"}", 0).get("err"));
        // An empty clipboard text from the peer is reported as "empty", not ok.
        assertEquals("empty", bt("btPullClipboard", "{\"type\":\"clipboard\",\"text\":\"\"}", 0).get("err"));
    }

    @Test // the error words of the client calls
    public void clientErrors() throws Exception {
        assertEquals(Map.of("ok", false, "err", "auth"), bt("btPing", "{\"type\":\"portal_auth_failed\"}", 0));
        // A reply other than OK is passed through as the error word.
        assertEquals(Map.of("ok", false, "err", "ERR"), bt("btSendText", "ERR", 0, "text", "t"));
        // No reply is played. These calls fail before any socket connects.
        assertEquals(Map.of("ok", false, "err", "bad_host"), bt("btPing", null, 0, "target", "bt:xyz"));
        assertEquals(Map.of("ok", false, "err", "bad_file"), bt("btSendFile", null, 0, "path", "/no/such/file"));
        assertEquals(Map.of("ok", false, "err", "empty_html"), bt("btSendJson", null, 0, "json", Map.of("type", "clipboard_html", "html", " ")));
        shadowOf(adapter).setEnabled(false);
        assertEquals(Map.of("ok", false, "err", "bluetooth_disabled"), bt("btSendText", null, 0, "text", "t"));
    }
}
