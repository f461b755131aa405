/*
 * Sends a ping request carrying the secret to a host through BleManager.probeHost and posts the
 * resulting map to the Flutter callback on the UI thread via ResultDelivery; get() blocks for the
 * probe and returns Unit.
 */
package app.bridge;

import kotlin.text.StringsKt;
import io.flutter.plugin.common.MethodChannel;
import app.func.ResultSupplier;
import kotlin.Unit;
import java.util.Map;
import org.portal.portal_flutter.MainActivity;

public final class PingTask implements ResultSupplier {
    public final BleManager client;
    public final String address;
    public final String secret;
    public final int timeout;
    public final MainActivity activity;
    public final MethodChannel.Result callback;

    public PingTask(BleManager client, String address, String secret, int timeout, MainActivity activity, MethodChannel.Result callback) {
        this.client = client;
        this.address = address;
        this.secret = secret;
        this.timeout = timeout;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Object get() {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled: the secret a"b\ becomes a\"b\\ inside the JSON string.
        String req = "{\"type\":\"ping\",\"secret\":\"" + StringsKt.replace(StringsKt.replace(this.secret, "\\", "\\\\", false), "\"", "\\\"", false) + "\"}";
        Map<String, Object> m = this.client.probeHost(this.address, req, this.timeout, null);
        ResultDelivery work = new ResultDelivery(this.callback, m, 1);
        this.activity.runOnUiThread(work);
        return Unit.INSTANCE;
    }
}
