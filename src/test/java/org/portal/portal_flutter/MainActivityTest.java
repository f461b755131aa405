package org.portal.portal_flutter;

import static org.junit.Assert.assertEquals;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndEveryChannelAnswers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        String[] names = {"portal/ble", "portal/mdns", "portal/hotspot", "portal/clipboard", "portal/files", "portal/bt"};
        for (String name : names) {
            final String[] answer = {null};
            messenger.call(name, new MethodCall("noSuchMethod", null), new MethodChannel.Result() {
                public void success(Object result) { answer[0] = "success"; }
                public void error(String code, String message, Object details) { answer[0] = "error"; }
                public void notImplemented() { answer[0] = "notImplemented"; }
            });
            assertEquals(name, "notImplemented", answer[0]);
        }
        assertEquals(6, messenger.handlers.size());
    }
}
