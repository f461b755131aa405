package org.portal.portal_flutter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import app.bridge.BleManager;
import app.bridge.BluetoothClientHandler;
import app.bridge.PortalCallHandler;
import app.core.ThreadLauncher;
import app.func.ResultSupplier;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * The start: registers one method channel per handler kind and holds the state that the bridge
 * shares between calls (BLE manager, multicast lock, hotspot, Bluetooth classic server).
 */
public class MainActivity extends FlutterActivity {
    public BleManager bleManager;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Volatile makes each write visible to other threads, but check-then-set sequences on these
     * fields are still not atomic.
     */
    public volatile boolean hotspotStarting;
    public volatile WifiManager.LocalOnlyHotspotReservation hotspotReservation;
    public volatile Map hotspotResult;
    public volatile boolean btServerRunning;
    public volatile BluetoothServerSocket btServerSocket;
    // Serial Port Profile
    public final UUID btServiceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public MethodChannel btChannel;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // The index of each name is the PortalCallHandler kind that serves it.
        String[] names = {"portal/ble", "portal/mdns", "portal/hotspot", "portal/clipboard", "portal/files", "portal/bt"};
        for (int kind = 0; kind < names.length; kind++) {
            MethodChannel channel = new MethodChannel(messenger, names[kind]);
            channel.setMethodCallHandler(new PortalCallHandler(this, kind));
            // Only the Bluetooth channel is kept; ActivityRunnable sends onPayload on it, and it
            // is null until this runs.
            if (kind == 5) {
                this.btChannel = channel;
            }
        }
    }

    public final void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Portal", text));
    }

    /**
     * An HTML clip when html holds anything but white space, else a plain clip of plain.
     */
    public final Map setClipboardHtml(String html, String plain) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Null or blank html falls back to plain; plain is also the HTML clip's text form.
        if (html != null && !StringsKt.isBlank(html)) {
            cm.setPrimaryClip(ClipData.newHtmlText("Portal", plain, html));
        } else {
            cm.setPrimaryClip(ClipData.newPlainText("Portal", plain));
        }
        // Success is always reported; setPrimaryClip failures are thrown, not returned.
        return MapsKt.mapOf(new Pair("ok", true), new Pair("err", "ok"));
    }

    public static void writeMessage(BluetoothSocket socket, String message) throws IOException {
        OutputStream out = socket.getOutputStream();
        // The newline ends the message for a line-reading peer, so message must hold none of its
        // own.
        out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads one reply (to a newline or the end of the stream, at most 256 KiB) and names it the way
     * GattCallback names a notification: auth, exchange_ok, ok, no_reply, or the text itself.
     */
    public static String readReply(BluetoothSocket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // At most 262144 bytes; a longer line is cut there and its rest stays in the stream.
        while (buf.size() < 262144) {
            // Byte by byte, decoding only afterwards, so multi-byte UTF-8 characters are never
            // split.
            int c = in.read();
            if (c < 0 || c == '\n') {
                break;
            }
            buf.write(c);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        // Checks run in this order, so a text matching several gets the first name.
        if (text.contains("portal_auth_failed")) {
            return "auth";
        }
        if (text.contains("connect_exchange_ok")) {
            return "exchange_ok";
        }
        if (text.startsWith("OK") || text.contains("\"type\":\"pong\"")) {
            return "ok";
        }
        // An empty line, or a stream closed before any byte, gives no_reply.
        return text.isEmpty() ? "no_reply" : text;
    }

    public static String normalizeAddress(String address) {
        String trimmed = address.trim();
        // Prefix match ignores case: " bt:aa:bb:cc:dd:ee:ff " becomes "AA:BB:CC:DD:EE:FF".
        if (trimmed.toLowerCase(Locale.ROOT).startsWith("bt:")) {
            trimmed = trimmed.substring(3);
        }
        // getRemoteDevice accepts only upper-case addresses and throws IllegalArgumentException
        // for a malformed one.
        return trimmed.toUpperCase(Locale.ROOT);
    }

    /**
     * True at once for a bonded device; else starts bonding (unless it is under way) and polls the
     * bond state until it is bonded or the time is up.
     */
    public static boolean ensureBonded(BluetoothDevice device, int timeoutMs) throws InterruptedException {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return true;
        }
        if (device.getBondState() != BluetoothDevice.BOND_BONDING) {
            // The result of createBond is not checked; the poll below decides.
            device.createBond();
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        // Blocks up to timeoutMs in 100 ms steps, so this must not run on the UI thread.
        while (device.getBondState() != BluetoothDevice.BOND_BONDED && System.currentTimeMillis() < deadline) {
            Thread.sleep(100L);
        }
        // False on timeout; runBluetoothCall ignores the result and opens the socket anyway.
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public static void prepareAdapter(BluetoothAdapter adapter) {
        // An ongoing discovery slows connections, so it is cancelled first.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    public final void registerDiscoveryReceiver(BroadcastReceiver receiver) {
        getApplicationContext().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    /**
     * A connected RFCOMM socket on the given channel, through the hidden createRfcommSocket(int).
     */
    public final BluetoothSocket openSocket(BluetoothDevice device, int channel) throws Exception {
        // No public API takes a channel number; a missing method throws and is reported by
        // runBluetoothCall.
        BluetoothSocket socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", int.class).invoke(device, channel);
        try {
            socket.connect();
        } catch (IOException e) {
            // Close the half-opened socket before rethrowing so it does not leak.
            socket.close();
            throw e;
        }
        return socket;
    }

    /**
     * Opens the socket as ClipboardFetchTask does and hands it to the task, whose Pair of
     * (Boolean ok, String reply) becomes {"ok", "err"}; the socket is closed on every path.
     */
    public final Map runBluetoothCall(String target, int timeoutMs, int channel, Function1 task) {
        BluetoothSocket socket = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_transport_unavailable"));
            }
            if (!adapter.isEnabled()) {
                return MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_disabled"));
            }
            BluetoothDevice device = adapter.getRemoteDevice(normalizeAddress(target));
            // Clamped to 400..20000 ms: 50 becomes 400, 60000 becomes 20000.
            ensureBonded(device, RangesKt.coerceIn(timeoutMs, 400, 20000));
            // values outside 1..30 fall back to channel 12
            socket = openSocket(device, 1 > channel || channel >= 31 ? 12 : channel);
            // The task must return a Pair with a Boolean first; anything else throws
            // ClassCastException, caught below.
            Pair outcome = (Pair) task.invoke(socket);
            boolean ok = (Boolean) outcome.getFirst();
            return MapsKt.mapOf(new Pair("ok", ok), new Pair("err", ok ? "ok" : outcome.getSecond()));
        } catch (SecurityException e) {
            return MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_permission_denied"));
        } catch (IllegalArgumentException e) {
            return MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bad_host"));
        } catch (Exception e) {
            // IOExceptions rethrown unchanged by ResponseTask land here with their own message.
            String msg = e.getMessage();
            return MapsKt.mapOf(new Pair("ok", false), new Pair("err", msg != null ? msg : "bt_failed"));
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void runBluetoothTask(String name, MethodChannel.Result result, ResultSupplier task) {
        // Flags 23 start a non-daemon thread.
        ThreadLauncher.launch(name, new BluetoothClientHandler(task, name, this, result), 23);
    }

    /**
     * Strips one pair of enclosing quotes: "\"abc\"" gives abc; a lone "\"" is too short and
     * stays.
     */
    public static String unquote(MainActivity owner, String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Opens a file path, or a content: URI as given, in a viewer for its type.
     */
    public final Map<String, Object> fileInfo(String pathOrUri) {
        try {
            Uri uri;
            String name;
            // content: URIs go through without an existence check; only file paths are tested.
            if (pathOrUri.startsWith("content:")) {
                uri = Uri.parse(pathOrUri);
                name = uri.getLastPathSegment();
            } else {
                File file = new File(pathOrUri);
                if (!file.isFile() || !file.canRead()) {
                    return MapsKt.mapOf(new Pair("ok", false), new Pair("err", "file_not_found"));
                }
                uri = uriFor(file);
                name = file.getName();
            }
            String type = null;
            int dot = name == null ? -1 : name.lastIndexOf('.');
            if (dot >= 0) {
                // Lower-cased first, so a.PDF maps like a.pdf.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type != null ? type : "*/*");
            // Lets the viewer read a content or document URI it does not own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return MapsKt.mapOf(new Pair("ok", true), new Pair("err", "ok"));
        } catch (Exception e) {
            String msg = e.getMessage();
            return MapsKt.mapOf(new Pair("ok", false), new Pair("err", msg != null ? msg : "open_failed"));
        }
    }

    /**
     * A file under the external storage folder gets its document URI; any other a file URI.
     */
    public final Uri uriFor(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        // The slash keeps /storage/emulated/0x from matching the root /storage/emulated/0.
        if (path.startsWith(root + "/")) {
            // /storage/emulated/0/Download/a.txt gives document id primary:Download/a.txt.
            return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + path.substring(root.length() + 1));
        }
        return Uri.fromFile(file);
    }
}
