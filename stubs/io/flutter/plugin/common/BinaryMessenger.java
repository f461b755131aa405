// Stand-in for the Flutter engine's messenger: holds each channel's handler, lets the Dart side's stand-in call a
// channel, and keeps the calls that native code sends to Dart.
package io.flutter.plugin.common;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Flutter's BinaryMessenger is an interface carrying ByteBuffer messages.
 */
public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final List<Map.Entry<String, MethodCall>> sentToDart = new CopyOnWriteArrayList<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // What the Dart side does when it calls a channel; a channel with no handler answers notImplemented.
    public void call(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    public void sendToDart(String channel, MethodCall call) {
        sentToDart.add(new AbstractMap.SimpleEntry<>(channel, call));
    }
}
