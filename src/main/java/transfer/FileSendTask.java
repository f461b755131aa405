package transfer;

import android.bluetooth.BluetoothSocket;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Pair;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import org.portal.portal_flutter.MainActivity;

/**
 * Given a Bluetooth socket, sends a file (a JSON header line, then the raw bytes) and returns a
 * Pair of (accepted, reply); I/O failures propagate to the caller.
 */
public final class FileSendTask implements Function1 {
    public final String secret;
    public final File file;
    public final MainActivity activity;
    public final int kind;

    public FileSendTask(String secret, File file, MainActivity activity, int kind) {
        this.secret = secret;
        this.file = file;
        this.activity = activity;
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            BluetoothSocket socket = (BluetoothSocket) obj;
            // filesize tells the receiver how many raw bytes follow the header line
            JSONObject header = new JSONObject();
            header.put("type", "file");
            header.put("filename", this.file.getName());
            // A missing file reports length 0, and the header is already sent when FileInputStream
            // throws below.
            header.put("filesize", this.file.length());
            // An empty secret is left out of the header, not sent as "".
            if (this.secret != null && this.secret.length() > 0) {
                header.put("secret", this.secret);
            }
            MainActivity.writeMessage(socket, header.toString());
            OutputStream out = socket.getOutputStream();
            InputStream in = new FileInputStream(this.file);
            try {
                // The file stream is closed even if the copy fails. The socket is left open
                // because the reply is read from it next.
                ByteStreamsKt.copyTo(in, out, 8192);
            } finally {
                in.close();
            }
            // Flush so the peer has every byte before this side blocks waiting for the reply.
            out.flush();
            // Both "ok" and "exchange_ok" count as success; any other reply yields false along
            // with its text.
            String reply = MainActivity.readReply(socket);
            return new Pair(reply.equals("ok") || reply.equals("exchange_ok"), reply);
        } catch (Throwable thrown) {
            // The original Throwable leaves invoke unwrapped, so callers can catch IOException
            // although invoke declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as IOException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
