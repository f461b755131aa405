package org.portal.portal_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity under Robolectric with the adapter on and the manifest's permissions
 * granted, then reads "channel method {json}" lines from the file named by -Dcalls and prints each
 * reply and each call that native code sent to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalStart {
    @Test
    public void run() throws Exception {
        DartSide dart = new DartSide();
        // The adapter is switched on before any call so Bluetooth calls find it enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric runs on its default manifest here, so the permissions are read from the app's own.
        Matcher permission = Pattern.compile("uses-permission android:name=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8));
        // Only names written as android:name right after uses-permission match. Each one is
        // granted to the application.
        while (permission.find()) {
            shadowOf(dart.activity.getApplication()).grantPermissions(permission.group(1));
        }
        // The wait applies to each call. It is set with -DwaitMs and defaults to 15 s.
        long waitMs = Long.getLong("waitMs", 15000L);
        int shown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")), StandardCharsets.UTF_8)) {
            // The line is split into at most three parts, so the JSON may contain spaces.
            String[] parts = line.trim().split("\\s+", 3);
            // Blank lines, lines with no method, and lines starting with # are skipped.
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            // Handlers receive plain maps, lists and scalars, as they would from Dart.
            Object arguments = parts.length == 3 ? toJava(new JSONObject(parts[2])) : null;
            DartSide.Reply reply = dart.send(parts[0], parts[1], arguments);
            Object value = DartSide.await(reply, waitMs);
            // A timeout is printed instead of failing, so later lines still run.
            String shownValue = reply.kind == null ? "timeout after " + waitMs + " ms" : reply.kind + " " + JSONObject.wrap(value);
            System.out.println(parts[0] + " " + parts[1] + " -> " + shownValue);
            // shown persists across lines, so each call sent to Dart is printed once, under the
            // first reply that follows it.
            for (; shown < dart.messenger.sentToDart.size(); shown++) {
                Map.Entry<String, io.flutter.plugin.common.MethodCall> sent = dart.messenger.sentToDart.get(shown);
                System.out.println("  to Dart: " + sent.getKey() + " " + sent.getValue().method + " " + JSONObject.wrap(sent.getValue().arguments));
            }
        }
    }

    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null. Strings, numbers and booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
