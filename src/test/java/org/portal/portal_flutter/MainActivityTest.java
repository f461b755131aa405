package org.portal.portal_flutter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndEveryChannelAnswers() {
        DartSide dart = new DartSide();
        for (String name : new String[] {"portal/ble", "portal/mdns", "portal/hotspot", "portal/clipboard", "portal/files", "portal/bt"}) {
            // A channel that is not registered gives no answer at all, leaving kind null, so this
            // check also proves every channel is registered.
            assertEquals(name, "notImplemented", dart.send(name, "noSuchMethod", null).kind);
        }
    }
}
