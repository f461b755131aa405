package app.bridge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.portal.portal_flutter.DartSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServerTest {
    static final Map<String, Object> OK = Map.of("ok", true, "err", "ok");
    DartSide dart;
    BluetoothAdapter adapter;
    File dir;

    @Before
    public void setUp() {
        dart = new DartSide();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // receiveDir is given by path only. The files land there.
        dir = new File(dart.activity.getCacheDir(), "in");
    }

    Object start() {
        return dart.call("portal/bt", "btStartServer", "receiveDir", dir.getPath(), "acceptedSecrets", List.of("s"));
    }

    /** A peer connects, sends the request line and extra bytes, ends its stream and reads the answer of the length expected. */
    String ask(String request, String extra, String expected) throws Exception {
        // deviceConnected hands this socket to the server's pending accept.
        BluetoothSocket socket = shadowOf(dart.activity.btServerSocket).deviceConnected(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"));
        // Waits up to 5 s for the server thread to accept.
        for (int i = 0; !socket.isConnected() && i < 1000; i++) Thread.sleep(5);
        assertTrue("accepted", socket.isConnected());
        ShadowBluetoothSocket s = shadowOf(socket);
        OutputStream out = s.getInputStreamFeeder();
        out.write((request + "\n" + extra).getBytes(UTF_8));
        // Closing the feeder ends the server's input right after the extra bytes.
        out.close();
        // Reads only as many bytes as expected holds, so anything the server writes after them
        // goes unchecked.
        return new String(s.getOutputStreamSink().readNBytes(expected.getBytes(UTF_8).length), UTF_8);
    }

    void check(String request, String extra, String expected) throws Exception {
        assertEquals(request, expected, ask(request, extra, expected));
    }

    ClipData.Item clip() {
        // Clipboard writes are posted to the main looper, so it is run first.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ClipboardManager) dart.activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0);
    }

    @Test
    public void startsOnceAndStops() throws Exception {
        shadowOf(adapter).setEnabled(false);
        assertEquals(Map.of("ok", false, "err", "bluetooth_disabled"), start());
        shadowOf(adapter).setEnabled(true);
        assertEquals(OK, start());
        BluetoothServerSocket listening = dart.activity.btServerSocket;
        // A repeated start reports ok with already_running and keeps the same listening socket.
        assertEquals(Map.of("ok", true, "err", "already_running"), start());
        assertSame(listening, dart.activity.btServerSocket);
        check("{\"type\":\"ping\"}", "", "{\"type\":\"pong\",\"ok\":true,\"version\":1}\n");
        assertEquals(OK, dart.call("portal/bt", "btStopServer"));
        assertFalse(dart.activity.btServerRunning);
        assertNull(dart.activity.btServerSocket);
        // Stopping closes the listening socket, so a further accept throws.
        assertThrows(IOException.class, () -> listening.accept(1));
        assertEquals(OK, start());
    }

    @Test
    public void answersPeer() throws Exception {
        start();
        check("{\"type\":\"connect_exchange\",\"name\":\"pc\"}", "", "{\"type\":\"connect_exchange_ok\",\"version\":1}\n");
        // The payload is posted from the server thread, so this waits, running the main looper,
        // for up to 5 s.
        for (int i = 0; dart.messenger.sentToDart.isEmpty() && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("onPayload", dart.messenger.sentToDart.get(0).getValue().method);
        assertEquals(Map.of("type", "connect_exchange", "json", "{\"type\":\"connect_exchange\",\"name\":\"pc\"}"),
                dart.messenger.sentToDart.get(0).getValue().arguments);
        check("{\"type\":\"clipboard\",\"text\":\"hi\",\"secret\":\"bad\"}", "", "{\"type\":\"portal_auth_failed\"}");
        check("{\"type\":\"clipboard\",\"text\":\"hi\",\"secret\":\"s\"}", "", "OK");
        assertEquals("hi", clip().getText().toString());
        NotificationManager nm = (NotificationManager) dart.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The received text is shown as notification 908.
        assertEquals("Portal · текст получен", shadowOf(nm).getNotification(908).extras.getString("android.title"));
        assertEquals("hi", shadowOf(nm).getNotification(908).extras.getString("android.text"));
        check("{\"type\":\"clipboard_html\",\"html\":\"<b>h</b>\",\"plain_fallback\":\"h\",\"secret\":\"s\"}", "", "OK");
        assertEquals("<b>h</b>", clip().getHtmlText());
        // html_size 8 is the byte length of <i>g</i>, sent after the line.
        check("{\"type\":\"clipboard_html_body\",\"html_size\":8,\"plain_fallback\":\"g\",\"secret\":\"s\"}", "<i>g</i>", "OK");
        assertEquals("<i>g</i>", clip().getHtmlText());
        assertEquals("g", clip().getText().toString());
        // An unknown type with a valid secret is answered ERR.
        check("{\"type\":\"nothing\",\"secret\":\"s\"}", "", "ERR");
    }

    @Test // file transfers into receiveDir
    public void receivesFiles() throws Exception {
        start();
        check("{\"type\":\"file\",\"filename\":\"a/b.txt\",\"filesize\":5,\"secret\":\"s\"}", "hello", "OK");
        File[] got = dir.listFiles();
        assertEquals(1, got.length);
        // Saved as digits, "_", then the name with "/" replaced by "_".
        assertTrue(got[0].getName(), got[0].getName().matches("\\d+_a_b\\.txt"));
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(got[0].toPath()), UTF_8));
        got[0].delete();
        // Only 3 of the 9 announced bytes arrive, so the transfer fails and leaves no file.
        check("{\"type\":\"clipboard_file\",\"filename\":\"c.bin\",\"filesize\":9,\"secret\":\"s\"}", "abc", "ERR");
        assertEquals(0, dir.listFiles().length);
    }
}
