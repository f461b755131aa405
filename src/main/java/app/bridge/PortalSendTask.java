/*
 * Sends either a JSON message or a file to a host through BleManager.probeHost, chosen by the
 * constructor that built the task. It posts the resulting map to the Flutter callback on the UI
 * thread through ResultDelivery. The message variant turns a map into JSON and adds the secret.
 * The file variant checks the file and builds a header with name, size and secret. It then passes
 * a BleFileWriter over the file to probeHost.
 */
package app.bridge;

import app.ble.io.BleFileWriter;
import kotlin.text.StringsKt;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import app.func.ResultSupplier;
import kotlin.Pair;
import kotlin.Unit;
import java.io.File;
import java.util.Map;
import org.json.JSONObject;
import org.portal.portal_flutter.MainActivity;

public final class PortalSendTask implements ResultSupplier {
    public final int variant;
    public final BleManager client;
    public final String address;
    public final String secret;
    /**
     * Holds the message map in variant 0 and the secret string in variant 1, and is cast back
     * accordingly in get().
     */
    public final Object payload;
    public final int timeout;
    public final MainActivity activity;
    public final MethodChannel.Result callback;

    public PortalSendTask(BleManager client, String address, Map map, String secret, int timeout, MainActivity activity, MethodChannel.Result callback) {
        this.variant = 0;
        this.client = client;
        this.address = address;
        this.payload = map;
        this.secret = secret;
        this.timeout = timeout;
        this.activity = activity;
        this.callback = callback;
    }

    public PortalSendTask(BleManager client, String address, String filePath, String fileSecret, int timeout, MainActivity activity, MethodChannel.Result callback) {
        this.variant = 1;
        this.client = client;
        this.address = address;
        this.secret = filePath;
        this.payload = fileSecret;
        this.timeout = timeout;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Object get() {
        try {
            Map map;
            String body;
            switch (this.variant) {
                case 0:
                    Map message = (Map) this.payload;
                    JSONObject request = new JSONObject(message);
                    // A non-empty secret overwrites any "secret" key already in the map; an empty
                    // one leaves the map's own value, if any, in place.
                    if (this.secret.length() > 0) {
                        request.put("secret", this.secret);
                    }
                    String json = request.toString();
                    Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                    Map result = this.client.probeHost(this.address, json, this.timeout, null);
                    // Delivery code 0 is used here and 2 in the file variant.
                    ResultDelivery work = new ResultDelivery(this.callback, result, 0);
                    this.activity.runOnUiThread(work);
                    return Unit.INSTANCE;
                default:
                    // in this variant the secret field holds the file path and payload holds the secret
                    String fileSecret = (String) this.payload;
                    File f = new File(this.secret);
                    // A missing path, a directory or an unreadable file all yield bad_file without
                    // contacting the host.
                    if (f.isFile() && f.canRead()) {
                        if (f.length() > 2097152) {
                            // files over 2 MiB are not sent
                            map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "ble_size_limit"));
                        } else {
                            // Secret and file name are escaped backslashes first, then quotes,
                            // because they are spliced into a hand-built JSON string; filesize is
                            // the byte length from f.length().
                            String safeSecret = StringsKt.replace(StringsKt.replace(fileSecret, "\\", "\\\\", false), "\"", "\\\"", false);
                            String safeName = StringsKt.replace(StringsKt.replace(f.getName(), "\\", "\\\\", false), "\"", "\\\"", false);
                            body = "{\"type\":\"file\",\"filename\":\"" + safeName + "\",\"filesize\":" + f.length() + ",\"secret\":\"" + safeSecret + "\",\"portal_source\":\"flutter\"}";
                            // The BleFileWriter over the file is given to probeHost alongside the
                            // header, whereas the message and ping paths pass null there.
                            BleFileWriter fw = new BleFileWriter(1, f);
                            map = this.client.probeHost(this.address, body, this.timeout, fw);
                        }
                    } else {
                        map = MapsKt.mapOf(new Pair("ok", false), new Pair("err", "bad_file"));
                    }
                    ResultDelivery work2 = new ResultDelivery(this.callback, map, 2);
                    this.activity.runOnUiThread(work2);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Anything thrown inside, including from JSON building or probeHost, propagates to the
            // caller of get(), and no result is posted to the callback in that case.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
