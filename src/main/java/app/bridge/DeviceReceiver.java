/*
 * Broadcast receiver with two behaviours, chosen by which constructor ran. Mode 0 records
 * Bluetooth discovery results into a map supplied by the caller, and mode 1 inspects the
 * scheme-specific part of the intent's data. In mode 0 each found device adds or replaces one
 * entry, keyed by "bt:" plus its address, with the best available name as the value. Exceptions
 * there are logged under the PortalBt tag and swallowed.
 */
package app.bridge;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.camera.core.impl.h0_2;

import kotlin.text.StringsKt;
import compat.IntentExtras;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.portal.portal_flutter.MainActivity;

public final class DeviceReceiver extends BroadcastReceiver {
    /**
     * 0 for the map constructor and 1 for the h0_2 constructor; it selects the branch in
     * onReceive.
     */
    public final int mode;
    /**
     * A LinkedHashMap in mode 0 and an h0_2 in mode 1. onReceive casts it according to mode, so
     * the two must stay paired.
     */
    public final Object sink;
    public Context activity;

    public DeviceReceiver(h0_2 owner) {
        super();
        this.mode = 1;
        this.sink = owner;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String deviceName;
        int mode = this.mode;
        Object target = this.sink;
        String trimmedAddress = null;
        String fallbackName = null;
        switch (mode) {
            case 0:
                try {
                    // Other actions return silently. intent may be null here, and it is checked
                    // before every use in this branch.
                    if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.bluetooth.device.action.FOUND")) {
                        BluetoothDevice bluetoothDevice = null;
                        if (intent != null) {
                            // On API 33 and above the device is read through
                            // IntentExtras.getDeviceExtra. Older releases read the extra by its
                            // key with the untyped getParcelableExtra.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                bluetoothDevice = IntentExtras.getDeviceExtra(intent);
                            } else {
                                bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                            }
                        }
                        if (bluetoothDevice != null) {
                            String address = bluetoothDevice.getAddress();
                            if (address != null) {
                                trimmedAddress = StringsKt.trim(address).toString();
                            }
                            // A device with a null or blank address is ignored, so every key has a
                            // non-empty address after "bt:".
                            if (trimmedAddress == null) {
                                trimmedAddress = "";
                            }
                            if (trimmedAddress.length() != 0) {
                                // Prefer the broadcast name, then the device name, then the address
                                try {
                                    if (intent == null || (deviceName = intent.getStringExtra("android.bluetooth.device.extra.NAME")) == null) {
                                        deviceName = null;
                                    } else {
                                        deviceName = StringsKt.trim(deviceName).toString();
                                    }
                                    // A blank broadcast name counts as missing. Example: a NAME
                                    // extra of "  " trims to empty, so getName is tried, and if
                                    // that is null or blank too the address becomes the value.
                                    if (deviceName == null || deviceName.length() == 0) {
                                        deviceName = null;
                                    }
                                    if (deviceName == null) {
                                        String name = bluetoothDevice.getName();
                                        if (name != null) {
                                            name = StringsKt.trim(name).toString();
                                        } else {
                                            name = null;
                                        }
                                        if (name != null && name.length() != 0) {
                                            fallbackName = name;
                                        }
                                        if (fallbackName != null) {
                                            deviceName = fallbackName;
                                        } else {
                                            deviceName = trimmedAddress;
                                        }
                                    }
                                } catch (SecurityException unused) {
                                    deviceName = trimmedAddress;
                                }
                                ((LinkedHashMap) target).put("bt:" + trimmedAddress, deviceName);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.w("PortalBt", "ACTION_FOUND: " + e.getMessage());
                    return;
                }
            // Any mode other than 0 lands here. Intents with no data, or with a different
            // scheme-specific part, return without effect.
            default: {
                Uri data = intent.getData();
                if ("com.google.android.gms".equals(data != null ? data.getSchemeSpecificPart() : null)) {
                    Object ownerField = ((h0_2) target).M;
                    throw null;
                }
                return;
            }
        }
    }

    /**
     * Mode 0 constructor: devices becomes the sink that receives each discovery result.
     */
    public DeviceReceiver(MainActivity mainActivity, LinkedHashMap devices) {
        super();
        this.mode = 0;
        this.activity = mainActivity;
        this.sink = devices;
    }
}
