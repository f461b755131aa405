/*
 * Copies one string to the clipboard through the activity when run, and is posted with
 * runOnUiThread when Bluetooth clipboard text arrives; both switch branches make the same
 * copyToClipboard call, so kind never changes what is copied.
 */
package app.bridge;

import org.portal.portal_flutter.MainActivity;

public final class ClipboardWriter implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int kind;

    public ClipboardWriter(MainActivity mainActivity, String str, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                String str = this.text;
                mainActivity.copyToClipboard(str);
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                String str2 = this.text;
                mainActivity2.copyToClipboard(str2);
                break;
        }
    }
}
