package app.task;

import android.bluetooth.BluetoothSocket;

import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import org.portal.portal_flutter.MainActivity;

/**
 * Given a Bluetooth socket, sends one JSON request line and returns a Pair of (accepted, reply);
 * kind 0 sends clipboard text, kind 1 a ping, kind 2 a ready map. I/O failures propagate.
 */
public final class ResponseTask implements Function1 {
    /**
     * 0 sends clipboard text, 1 a ping; any other value sends the map.
     */
    public final int kind;
    public final MainActivity activity;
    public final String text;
    public final String secret;
    public final Map map;

    // Kind 0: clipboard text
    public ResponseTask(String text, String secret, MainActivity activity) {
        this.kind = 0;
        this.activity = activity;
        this.text = text;
        this.secret = secret;
        this.map = null;
    }

    // Kind 1: ping
    public ResponseTask(MainActivity activity, int kind, String secret) {
        this.kind = kind;
        this.activity = activity;
        this.text = null;
        this.secret = secret;
        this.map = null;
    }

    // Kind 2: the map as it is (the caller has already put the secret in)
    public ResponseTask(MainActivity activity, int kind, Map map) {
        this.kind = kind;
        this.activity = activity;
        this.text = null;
        this.secret = null;
        this.map = map;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            BluetoothSocket socket = (BluetoothSocket) obj;
            JSONObject request;
            switch (this.kind) {
                case 0:
                    request = new JSONObject();
                    request.put("type", "clipboard");
                    request.put("text", this.text);
                    break;
                case 1:
                    request = new JSONObject();
                    request.put("type", "ping");
                    break;
                default:
                    // Copies the map's entries; the map constructor leaves secret null, so nothing
                    // is added below.
                    request = new JSONObject(this.map);
                    break;
            }
            // A null or empty secret is left out, so the request carries no secret field.
            if (this.secret != null && this.secret.length() > 0) {
                request.put("secret", this.secret);
            }
            // toString() escapes newlines inside strings, so the request stays a single line.
            MainActivity.writeMessage(socket, request.toString());
            // Both "ok" and "exchange_ok" count as success; any other reply yields false along
            // with its text.
            String reply = MainActivity.readReply(socket);
            return new Pair(reply.equals("ok") || reply.equals("exchange_ok"), reply);
        } catch (Throwable thrown) {
            // Function1.invoke declares no checked exceptions; rethrowing unwrapped lets
            // runBluetoothCall report an IOException's own message.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as IOException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves as is; the return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}
