package compat;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

public final class IntentExtras {

    private IntentExtras() {
    }

    // The typed lookup of API 33+; callers use the untyped one below that.
    public static BluetoothDevice getDeviceExtra(Intent intent) {
        // This two-argument overload exists only from API 33.
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
    }
}
