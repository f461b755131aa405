/*
 * Fetches the remote host's clipboard over a Bluetooth socket and returns the outcome as a map
 * with "ok" and "err". Variant 0 hands the whole job to the activity's runBluetoothCall with a
 * ResponseTask built from the secret. Variant 1 does it inline: it resolves the device, makes sure
 * it is bonded, opens a socket, sends a one-line JSON get_clipboard request, reads one reply line
 * and maps its type to a result. Any clipboard content received is written locally by a task
 * posted to the UI thread and also returned in the map.
 */
package app.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import app.func.ResultSupplier;
import app.task.ResponseTask;
import kotlin.Pair;
import java.util.Map;
import org.portal.portal_flutter.MainActivity;

public final class ClipboardFetchTask implements ResultSupplier {
    /**
     * variant 0 comes from the five-argument constructor and 1 from the six-argument one; the
     * extra string is not stored.
     */
    public final int variant;
    public final MainActivity activity;
    public final String address;
    public final String secret;
    public final int channel;
    /**
     * Passed through unchanged in variant 0; clamped to 400..20000 before bonding in variant 1.
     */
    public final int timeout;

    public ClipboardFetchTask(MainActivity activity, String address, String secret, int channel, int timeout) {
        this.variant = 0;
        this.activity = activity;
        this.address = address;
        this.secret = secret;
        this.channel = channel;
        this.timeout = timeout;
    }

    public ClipboardFetchTask(MainActivity activity, String address, String secret, int channel, int timeout, String extra) {
        this.variant = 1;
        this.activity = activity;
        this.address = address;
        this.secret = secret;
        this.channel = channel;
        this.timeout = timeout;
    }

    @Override
    public Object get() {
        switch (this.variant) {
            case 0:
                MainActivity activity = this.activity;
                // Variant 0 returns whatever runBluetoothCall produces for this address, timeout,
                // channel and ResponseTask.
                ResponseTask task = new ResponseTask(activity, 1, this.secret);
                Object res = activity.runBluetoothCall(this.address, this.timeout, this.channel, task);
                return res;
            default:
                // asks the remote side for its clipboard and copies it locally
                activity = this.activity;
                BluetoothAdapter btAdapter = null;
                try {
                    String mac = MainActivity.normalizeAddress(this.address);
                    btAdapter = BluetoothAdapter.getDefaultAdapter();
                    // These early returns happen before any socket exists, so nothing needs
                    // closing on these paths.
                    if (btAdapter == null) return MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_transport_unavailable"));
                    if (!btAdapter.isEnabled()) return MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bluetooth_disabled"));
                    BluetoothDevice dev = btAdapter.getRemoteDevice(mac);
                    Intrinsics.checkNotNull(dev);
                    // Clamp example: 100 becomes 400, 5000 stays 5000, and 60000 becomes 20000.
                    MainActivity.ensureBonded(dev, RangesKt.coerceIn(this.timeout, 400, 20000));
                    // values outside 1..30 fall back to channel 12
                    android.bluetooth.BluetoothSocket sock = activity.openSocket(dev, 1 > this.channel || this.channel >= 31 ? 12 : this.channel);
                    try {
                        org.json.JSONObject req = new org.json.JSONObject();
                        req.put("type", "get_clipboard");
                        // The secret key is left out of the request entirely when the secret is
                        // empty.
                        if (this.secret.length() > 0) req.put("secret", this.secret);
                        MainActivity.writeMessage(sock, req.toString());
                        // Reads byte by byte until end of stream, a newline or 262144 bytes, so a
                        // reply is one line capped at 256 KiB; the newline stays in the buffer and
                        // is removed by the trim below.
                        java.util.List<Byte> buf = new java.util.ArrayList<>(65536);
                        java.io.InputStream is = sock.getInputStream();
                        while (buf.size() < 262144) {
                            int c = is.read();
                            if (c < 0) break;
                            buf.add((byte) c);
                            if (c == '\n') break;
                        }
                        // An empty or non-JSON reply makes this constructor throw, which the outer
                        // catch turns into a failure map carrying the exception's message.
                        org.json.JSONObject pkt = new org.json.JSONObject(StringsKt.trim(new String(CollectionsKt.toByteArray(buf), java.nio.charset.StandardCharsets.UTF_8)).toString());
                        Map<String, Object> m = new java.util.LinkedHashMap<>();
                        String type = pkt.optString("type", "");
                        // The switch compares string hash codes and then confirms with equals, so
                        // a different type that happens to share a hash falls through to the
                        // generic failure below.
                        if (type != null) switch (type.hashCode()) {
                            case -86824095:
                                if (type.equals("portal_auth_failed")) {
                                    m.put("ok", false); m.put("err", "auth");
                                    return m;
                                }
                                break;
                            case -1398214476:
                                if (type.equals("clipboard_html")) {
                                    String html = pkt.optString("html", "");
                                    String plain = pkt.optString("plain_fallback", "");
                                    if (html.length() > 0 || (plain != null && plain.length() > 0)) {
                                        // HTML content is handed to ActivityDispatchTask on the UI
                                        // thread only when html or the plain fallback is
                                        // non-empty.
                                        activity.runOnUiThread(new ActivityDispatchTask(activity, html, plain, 0));
                                    }
                                    // ok is true only when some content arrived, otherwise err is
                                    // "empty"; text mirrors the plain fallback so callers reading
                                    // text get plain content for either reply type.
                                    m.put("ok", html.length() > 0 || (plain != null && plain.length() > 0));
                                    m.put("err", (html.length() > 0 || (plain != null && plain.length() > 0)) ? "ok" : "empty");
                                    m.put("html", html); m.put("plain_fallback", plain); m.put("text", plain);
                                    return m;
                                }
                                break;
                            case -1600397930:
                                if (type.equals("clipboard")) {
                                    String text = pkt.optString("text", "");
                                    if (text != null && text.length() > 0) {
                                        activity.runOnUiThread(new ClipboardWriter(activity, text, 0));
                                    }
                                    // For plain clipboard replies, plain_fallback mirrors text, so
                                    // both keys are filled whichever type the host sent.
                                    m.put("ok", text != null && text.length() > 0);
                                    m.put("err", (text != null && text.length() > 0) ? "ok" : "empty");
                                    m.put("text", text); m.put("plain_fallback", text);
                                    return m;
                                }
                                break;
                        }
                        // An unrecognised type is echoed as the error code; bad_response appears
                        // only when the reply has no type key at all.
                        m.put("ok", false);
                        m.put("err", pkt.optString("type", "bad_response"));
                        return m;
                    } finally {
                        // Closing in finally releases the socket on every return and exception
                        // once it is open.
                        try { sock.close(); } catch (Exception ignored) {}
                    }
                } catch (Exception outerErr) {
                    // Every failure, including a malformed address rejected during normalization
                    // or by getRemoteDevice, becomes ok=false with the exception message or
                    // bt_failed.
                    String msg = outerErr.getMessage();
                    return MapsKt.mapOf(new Pair("ok", false), new Pair("err", msg != null ? msg : "bt_failed"));
                }
        }
    }
}
