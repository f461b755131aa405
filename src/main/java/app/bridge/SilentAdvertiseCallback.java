/*
 * AdvertiseCallback with no overrides, so both advertising start success and failure are ignored.
 */
package app.bridge;

import android.bluetooth.le.AdvertiseCallback;

public final class SilentAdvertiseCallback extends AdvertiseCallback {
}
