package app.ui;

import org.portal.portal_flutter.MainActivity;

/** Work posted to the UI thread of the activity; kind picks what is done with value. */
public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final Object value;

    public ActivityRunnable(MainActivity activity, int kind, Object value) {
        this.activity = activity;
        this.kind = kind;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Only 16 does anything; other kinds are ignored. Runs on the UI thread, where
            // invokeMethod must be called.
            case 16:
                // Hands a received payload map to Dart
                this.activity.btChannel.invokeMethod("onPayload", this.value);
                break;
            default:
                break;
        }
    }
}
