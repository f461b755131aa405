/*
 * Relays the result of a local-only Wi-Fi hotspot request to a Flutter method call and keeps the
 * activity's hotspot fields in step. On start it clears hotspotStarting, stores the reservation
 * and the reported map, and answers with ok, active, ssid, password and securityType. On failure
 * it clears all three fields and answers with an error code built from the reason. On stop it
 * clears the fields and sends no reply.
 */
package app.bridge;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import org.portal.portal_flutter.MainActivity;

public final class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
    public final MethodChannel.Result callback;
    public final MainActivity activity;

    public HotspotCallback(MainActivity activity, MethodChannel.Result callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override // android.net.wifi.WifiManager.LocalOnlyHotspotCallback
    public final void onFailed(int reason) {
        MainActivity mainActivity = this.activity;
        mainActivity.hotspotStarting = false;
        mainActivity.hotspotReservation = null;
        mainActivity.hotspotResult = null;
        Boolean bool = Boolean.FALSE;
        // ok and active are both false, and err carries the numeric reason; for example, reason 1
        // gives hotspot_failed_1.
        this.callback.success(MapsKt.mapOf(new Pair("ok", bool), new Pair("active", bool), new Pair("err", "hotspot_failed_" + reason)));
    }

    @Override // android.net.wifi.WifiManager.LocalOnlyHotspotCallback
    public final void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        Map info;
        MainActivity mainActivity = this.activity;
        mainActivity.hotspotStarting = false;
        mainActivity.hotspotReservation = reservation;
        // From Android 11 the reservation exposes a SoftApConfiguration that reports its own
        // security type. Older releases only offer WifiConfiguration, whose values may be wrapped
        // in quotes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SoftApConfiguration softApConfiguration = reservation.getSoftApConfiguration();
            Boolean bool = Boolean.TRUE;
            Pair okPair = new Pair("ok", bool);
            Pair activePair = new Pair("active", bool);
            String ssid = softApConfiguration.getSsid();
            if (ssid == null) {
                // A null SSID falls back to a fixed name and a null passphrase to an empty string,
                // so neither key ever carries null.
                ssid = "Portal";
            }
            Pair ssidPair = new Pair("ssid", ssid);
            String passphrase = softApConfiguration.getPassphrase();
            if (passphrase == null) {
                passphrase = "";
            }
            // securityType is the platform's integer constant, passed through unchanged.
            info = MapsKt.mapOf(okPair, activePair, ssidPair, new Pair("password", passphrase), new Pair("securityType", Integer.valueOf(softApConfiguration.getSecurityType())));
        } else {
            WifiConfiguration wifiConfiguration = reservation.getWifiConfiguration();
            Boolean bool = Boolean.TRUE;
            Pair okPair = new Pair("ok", bool);
            Pair activePair = new Pair("active", bool);
            MainActivity ssidOwner = this.activity;
            String rawSsid;
            if (wifiConfiguration != null) {
                rawSsid = wifiConfiguration.SSID;
            } else {
                rawSsid = null;
            }
            if (rawSsid == null) {
                rawSsid = "Portal";
            }
            // unquote runs after the fallback, so the fixed name also passes through it.
            Pair ssidPair = new Pair("ssid", MainActivity.unquote(ssidOwner, rawSsid));
            MainActivity keyOwner = this.activity;
            String rawKey;
            if (wifiConfiguration != null) {
                rawKey = wifiConfiguration.preSharedKey;
            } else {
                rawKey = null;
            }
            if (rawKey == null) {
                rawKey = "";
            }
            // This branch always reports securityType 1 rather than reading it from the
            // configuration.
            info = MapsKt.mapOf(okPair, activePair, ssidPair, new Pair("password", MainActivity.unquote(keyOwner, rawKey)), new Pair("securityType", 1));
        }
        // The map is kept on the activity as well as sent, and onStopped or onFailed clears it
        // again.
        this.activity.hotspotResult = info;
        this.callback.success(info);
    }

    @Override // android.net.wifi.WifiManager.LocalOnlyHotspotCallback
    public final void onStopped() {
        MainActivity mainActivity = this.activity;
        mainActivity.hotspotStarting = false;
        mainActivity.hotspotReservation = null;
        mainActivity.hotspotResult = null;
    }
}
