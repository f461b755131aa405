package org.portal.portal_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;

/** Plays the Dart side: starts MainActivity and calls its channels as Flutter would. */
public final class DartSide {
    /**
     * setup() runs create, start and resume, so every channel is registered before the first call.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();

    /** One reply: "success", "error" or "notImplemented", and the value. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * The fields are volatile because a handler may answer from another thread while await
         * polls them.
         */
        public volatile String kind;
        public volatile Object value;

        /**
         * value is set before kind, so a poller that sees kind set also sees the value.
         */
        public void success(Object result) { value = result; kind = "success"; }
        public void error(String code, String message, Object details) { value = code + ": " + message; kind = "error"; }
        public void notImplemented() { kind = "notImplemented"; }
    }

    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.call(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Idles the main looper until the reply comes or waitMs ends; null when it did not come. */
    public static Object await(Reply reply, long waitMs) {
        // The wait uses wall-clock time, not looper time. Idling runs posted tasks, and the sleep
        // lets background threads post more.
        long deadline = System.currentTimeMillis() + waitMs;
        while (reply.kind == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the caller then sees kind still null.
                break;
            }
        }
        // A final idle drains tasks posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
        return reply.value;
    }

    /** Calls and waits up to 10 s; the reply's value, which must have come. */
    @SuppressWarnings("unchecked")
    public <T> T call(String channel, String method, Object... keysAndValues) {
        Reply reply = send(channel, method, args(keysAndValues));
        Object value = await(reply, 10000);
        // A null value is a valid answer; only a missing kind counts as no reply.
        if (reply.kind == null) {
            throw new AssertionError(channel + " " + method + ": no reply");
        }
        return (T) value;
    }

    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A trailing key without a value is ignored.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
