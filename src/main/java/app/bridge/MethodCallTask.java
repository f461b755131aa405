/*
 * Builds one outgoing Bluetooth call and runs it through the activity's runBluetoothCall with the
 * stored target, timeout and channel, returning whatever that call returns. kind picks the
 * payload: 0 sends a ResponseTask built from value and the extra string, 1 sends a file, and any
 * other kind sends a map message, where clipboard_html is split by size. Problems found before
 * sending return a map with ok false and an err code instead of calling out.
 */
package app.bridge;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.portal.portal_flutter.MainActivity;
import app.task.ResponseTask;
import app.func.ResultSupplier;
import transfer.FileSendTask;

public final class MethodCallTask implements ResultSupplier {
    public final int kind;
    public final MainActivity activity;
    public final String target;
    public final String value;
    public final Object extra;
    public final int channel;
    public final int timeout;

    /**
     * Constructor for kinds 0 and 1, where extra holds a String; note that the last argument is
     * the kind and that channel comes before timeout.
     */
    public MethodCallTask(MainActivity mainActivity, String str, String str2, String str3, int channel, int timeout, int i3) {
        this.kind = i3;
        this.activity = mainActivity;
        this.target = str;
        this.value = str2;
        this.extra = str3;
        this.channel = channel;
        this.timeout = timeout;
    }

    @Override // app.func.ResultSupplier
    public final Object get() {
        Object objC;
        switch (this.kind) {
            case 0:
                String str = (String) this.extra;
                return this.activity.runBluetoothCall(this.target, this.timeout, this.channel, new ResponseTask(this.value, str, this.activity));
            case 1:
                String str2 = (String) this.extra;
                File file = new File(this.value);
                // A missing, unreadable or non-regular path is never sent; the caller gets err
                // "bad_file" instead.
                return !file.isFile() || !file.canRead() ? MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("err", "bad_file")) : this.activity.runBluetoothCall(this.target, this.timeout, this.channel, new FileSendTask(str2, file, this.activity, 1));
            default:
                Map map = (Map) this.extra;
                // Copies the caller's map so that adding the secret below leaves the original
                // untouched.
                LinkedHashMap linkedHashMap = new LinkedHashMap(map);
                // An empty value means no secret key is added, which the receiver accepts only
                // when its own secret set is empty.
                if (this.value.length() > 0) {
                    linkedHashMap.put("secret", this.value);
                }
                if (Intrinsics.areEqual(linkedHashMap.get("type"), "clipboard_html")) {
                    Object obj = linkedHashMap.get("html");
                    if (obj == null) {
                        obj = "";
                    }
                    String string = obj.toString();
                    Object fallback = "";
                    // The plain fallback prefers plain_fallback, then text, and is empty when
                    // neither key is present.
                    Object obj2 = linkedHashMap.get("plain_fallback");
                    if (obj2 == null) {
                        Object obj3 = linkedHashMap.get("text");
                        if (obj3 != null) {
                            fallback = obj3;
                        }
                    } else {
                        fallback = obj2;
                    }
                    String string2 = fallback.toString();
                    // HTML is trimmed before measuring, so whitespace-only HTML drops to the
                    // plain-text branch.
                    String string3 = StringsKt.trim(string).toString();
                    if (string3.length() != 0) {
                        Charset charset = StandardCharsets.UTF_8;
                        byte[] bytes = string3.getBytes(charset);
                        // HTML above 4 MiB is sent as plain text only
                        if (bytes.length > 4194304) {
                            if (string2.length() == 0) {
                                // With no fallback, the first 8000 characters of the HTML go out
                                // as plain text.
                                string2 = StringsKt.take(string3, 8000);
                            }
                            objC = this.activity.runBluetoothCall(this.target, this.timeout, this.channel, new ResponseTask(string2, this.value, this.activity));
                        } else {
                            // The already encoded bytes are passed along so the HTML is not
                            // encoded twice.
                            objC = this.activity.runBluetoothCall(this.target, this.timeout, this.channel, new ClipboardHtmlSender(this.value, string3, string2, this.activity, bytes));
                        }
                    } else if (StringsKt.trim(string2).toString().length() > 0) {
                        objC = this.activity.runBluetoothCall(this.target, this.timeout, this.channel, new ResponseTask(StringsKt.trim(string2).toString(), this.value, this.activity));
                    } else {
                        objC = MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("err", "empty_html"));
                    }
                } else {
                    // Every other message type is sent as the map itself.
                    objC = this.activity.runBluetoothCall(this.target, this.timeout, this.channel, new ResponseTask(this.activity, 2, linkedHashMap));
                }
                return objC;
        }
    }

    /**
     * Map-message constructor: always sets kind 2, and here the argument after the map is the
     * secret.
     */
    public MethodCallTask(MainActivity mainActivity, String str, Map map, String str2, int channel, int timeout) {
        this.kind = 2;
        this.activity = mainActivity;
        this.target = str;
        this.extra = map;
        this.value = str2;
        this.channel = channel;
        this.timeout = timeout;
    }
}
