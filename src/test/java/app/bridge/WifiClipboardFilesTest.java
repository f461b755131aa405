package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.portal.portal_flutter.DartSide;
import org.portal.portal_flutter.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The shadow covers WifiManager for the whole class, so a hotspot start never reaches the
 * framework. Tests drive the outcome through the stored callback instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiClipboardFilesTest.HotspotShadow.class)
public class WifiClipboardFilesTest {
    /** Keeps the callback that Android would call back. */
    @Implements(WifiManager.class)
    public static class HotspotShadow extends ShadowWifiManager {
        /**
         * This is static so the tests and start() can reach the last callback. It is reset to null
         * before a check that expects no start at all.
         */
        static WifiManager.LocalOnlyHotspotCallback cb;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            cb = callback;
        }
    }

    /**
     * OK is the reply of a setter or opener that succeeded. OFF is the hotspot reply whenever
     * nothing is running.
     */
    static final Map<String, Object> OK = Map.of("ok", true, "err", "ok"), OFF = Map.of("ok", true, "active", false);

    @Test
    public void multicastLockIsHeldOnceAndReleased() {
        DartSide dart = new DartSide();
        assertEquals(true, dart.call("portal/mdns", "acquire"));
        WifiManager.MulticastLock lock = dart.activity.multicastLock;
        assertTrue(lock.isHeld());
        // A second acquire keeps the same lock object instead of making another one.
        assertEquals(true, dart.call("portal/mdns", "acquire"));
        assertSame(lock, dart.activity.multicastLock);
        lock.acquire(); // not reference-counted: one release frees it
        assertEquals(true, dart.call("portal/mdns", "release"));
        assertFalse(lock.isHeld());
        // Releasing a lock that is already free still answers true.
        assertEquals(true, dart.call("portal/mdns", "release"));
    }

    @Test
    public void hotspotStartsReportsAndStops() {
        DartSide dart = new DartSide();
        MainActivity a = dart.activity;
        HotspotShadow.cb = null;
        // Without NEARBY_WIFI_DEVICES the start is refused before the system is asked, so no
        // callback gets stored.
        assertEquals(Map.of("ok", false, "err", "permission_nearby_wifi"), dart.call("portal/hotspot", "start"));
        assertNull(HotspotShadow.cb);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        // This uses send, not call, because the reply stays open until the callback fires; call
        // would wait 10 s and then throw.
        DartSide.Reply failed = dart.send("portal/hotspot", "start", null);
        assertNull(failed.kind);
        // While one start is pending, a second one is refused at once.
        assertEquals(Map.of("ok", false, "err", "already_starting"), dart.call("portal/hotspot", "start"));
        // The failure reason number is carried into the error text, so 2 gives "hotspot_failed_2".
        HotspotShadow.cb.onFailed(2);
        assertEquals(Map.of("ok", false, "active", false, "err", "hotspot_failed_2"), failed.value);
        // The pending flag must be cleared here, or every later start would answer
        // already_starting.
        assertFalse(a.hotspotStarting);

        // securityType 1 is the value of SECURITY_TYPE_WPA2_PSK, which start() sets.
        Map<String, Object> up = Map.of("ok", true, "active", true, "ssid", "PortalNet", "password", "secret123", "securityType", 1);
        start(dart);
        assertEquals(up, dart.call("portal/hotspot", "status"));
        // A start while the hotspot is up answers with the current status and asks the system for
        // nothing.
        assertEquals(up, dart.call("portal/hotspot", "start"));
        // A stop from the system side drops the reservation, so status turns inactive without a
        // stop call.
        HotspotShadow.cb.onStopped();
        assertEquals(OFF, dart.call("portal/hotspot", "status"));
        assertNull(a.hotspotReservation);
        start(dart);
        assertEquals(OFF, dart.call("portal/hotspot", "stop"));
        assertEquals(OFF, dart.call("portal/hotspot", "status"));
    }

    /**
     * This fires onStarted with a WPA2 reservation. The pending reply must be the same value the
     * activity caches as hotspotResult, and it must report active.
     */
    static void start(DartSide dart) {
        DartSide.Reply r = dart.send("portal/hotspot", "start", null);
        SoftApConfiguration c = new SoftApConfiguration.Builder().setSsid("PortalNet")
                .setPassphrase("secret123", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        WifiManager wm = dart.activity.getSystemService(WifiManager.class);
        HotspotShadow.cb.onStarted(wm.new LocalOnlyHotspotReservation(c));
        assertEquals(r.value, dart.activity.hotspotResult);
        assertEquals(true, ((Map<?, ?>) r.value).get("active"));
    }

    @Test
    public void clipboardHtmlRoundTrip() {
        DartSide dart = new DartSide();
        ClipboardManager cm = dart.activity.getSystemService(ClipboardManager.class);
        // An empty clipboard reads back as empty strings, not null.
        assertEquals(Map.of("html", "", "plain", ""), dart.call("portal/clipboard", "getHtml"));
        assertEquals(OK, dart.call("portal/clipboard", "setHtml", "html", "<b>hi</b>", "plain", "hi"));
        assertEquals("<b>hi</b>", cm.getPrimaryClip().getItemAt(0).getHtmlText());
        assertEquals("hi", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Map.of("html", "<b>hi</b>", "plain", "hi"), dart.call("portal/clipboard", "getHtml"));
        // HTML that is only whitespace reads back as "".
        dart.call("portal/clipboard", "setHtml", "html", " ", "plain", "x");
        assertEquals(Map.of("html", "", "plain", "x"), dart.call("portal/clipboard", "getHtml"));
        // This item has plain text only, so the html field is built by escaping it: "a<b" gives
        // "a&lt;b".
        cm.setPrimaryClip(new ClipData(new ClipDescription("p", new String[] {"text/html"}), new ClipData.Item("a<b")));
        assertEquals(Map.of("html", "a&lt;b", "plain", "a<b"), dart.call("portal/clipboard", "getHtml"));
    }

    @Test
    public void filesOpenInAViewer() throws Exception {
        DartSide dart = new DartSide();
        File txt = new File(dart.activity.getCacheDir(), "n.txt"), odd = new File(txt.getParent(), "o.zzz");
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        File png = new File(dir, "p.png");
        dir.mkdirs();
        for (File f : new File[] {txt, odd, png}) Files.write(f.toPath(), new byte[] {1});
        // This is the Download folder as a documents-provider URI: %3A is an escaped colon, and a
        // file adds %2F plus its name.
        String docs = "content://com.android.externalstorage.documents/document/primary%3ADownload";
        assertEquals(OK, dart.call("portal/files", "openFile", "path", txt.getPath()));
        opened(dart, Uri.fromFile(txt).toString(), "text/plain");
        dart.call("portal/files", "openFile", "path", odd.getPath());
        opened(dart, Uri.fromFile(odd).toString(), "*/*");
        // A content URI is passed on unchanged, and its type still comes from the extension.
        dart.call("portal/files", "openFile", "path", "content://a.b/doc/p.png");
        opened(dart, "content://a.b/doc/p.png", "image/png");
        assertEquals(OK, dart.call("portal/files", "revealInFolder", "path", png.getPath()));
        opened(dart, docs + "%2Fp.png", "image/png");
        assertEquals(OK, dart.call("portal/files", "revealInFolder", "path", dir.getPath()));
        // A directory opens with the document-directory type.
        opened(dart, docs, "vnd.android.document/directory");
        Map<String, Object> gone = Map.of("ok", false, "err", "file_not_found");
        assertEquals(gone, dart.call("portal/files", "openFile", "path", dir.getPath() + "/none"));
        assertEquals(gone, dart.call("portal/files", "revealInFolder", "path", dir.getPath() + "/none"));
        // Neither missing path may start an activity.
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
    }

    /**
     * Every viewer intent must be ACTION_VIEW with exactly these two flags and no others.
     */
    static void opened(DartSide dart, String uri, String type) {
        Intent i = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(uri, i.getDataString());
        assertEquals(type, i.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    }
}
