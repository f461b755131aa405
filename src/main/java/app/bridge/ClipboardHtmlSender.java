/*
 * Sends clipboard HTML and a plain-text fallback over an open Bluetooth socket as a JSON message
 * carrying a secret, then reads one reply and turns it into a success flag plus the reply text. It
 * is a Function1 that takes the socket, so a connection routine can run it once connected. The
 * HTML travels inline in the JSON when the encoded message is small enough, and otherwise as a
 * header followed by raw bytes. Message framing and reply reading are left to MainActivity's
 * static helpers.
 */
package app.bridge;

import android.bluetooth.BluetoothSocket;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import org.portal.portal_flutter.MainActivity;

public final class ClipboardHtmlSender implements Function1 {
    public final String secret;
    public final String html;
    public final String plain;
    public final MainActivity activity;
    public final byte[] htmlBytes;

    public ClipboardHtmlSender(String secret, String html, String plain, MainActivity activity, byte[] htmlBytes) {
        this.secret = secret;
        this.html = html;
        this.plain = plain;
        this.activity = activity;
        this.htmlBytes = htmlBytes;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        try {
            BluetoothSocket socket = (BluetoothSocket) obj;
            // The secret is spliced between quotes by hand, so only its double quotes are escaped.
            // html and plain go through JSONObject.quote, which also escapes backslashes and
            // control characters.
            String escapedSecret = StringsKt.replace(this.secret, "\"", "\\\"", false);
            String quotedHtml = JSONObject.quote(this.html);
            String plainText = this.plain;
            String quotedPlain = JSONObject.quote(plainText);
            String message = new StringBuilder("{\"type\":\"clipboard_html\",\"html\":").append(quotedHtml)
                    .append(",\"plain_fallback\":").append(quotedPlain)
                    .append(",\"charset\":\"utf-8\",\"portal_source\":\"flutter\",\"secret\":\"").append(escapedSecret).append("\"}").toString();
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes = message.getBytes(charset);
            int length = bytes.length;
            // Small payloads travel inline; larger HTML follows a header as raw bytes
            if (length <= 524288) {
                MainActivity.writeMessage(socket, message);
            } else {
                // The raw path sends the htmlBytes passed in, not the html string, and html_size
                // carries that body's byte count.
                byte[] body = this.htmlBytes;
                String header = "{\"type\":\"clipboard_html_body\",\"plain_fallback\":" + JSONObject.quote(plainText) + ",\"html_size\":" + body.length + ",\"charset\":\"utf-8\",\"portal_source\":\"flutter\",\"secret\":\"" + escapedSecret + "\"}";
                MainActivity.writeMessage(socket, header);
                socket.getOutputStream().write(body);
                socket.getOutputStream().flush();
            }
            String reply = MainActivity.readReply(socket);
            // Both ok and exchange_ok count as success. Any other reply gives false, with the
            // reply text kept for the caller.
            return new Pair(reply.equals("ok") || reply.equals("exchange_ok"), reply);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as IOException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
