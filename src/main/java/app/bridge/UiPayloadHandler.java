/*
 * A Function1 callback that takes a payload map and posts an ActivityRunnable with code 16 and
 * that map to the activity's UI thread, returning Unit. Both variant branches take the same path,
 * so the variant value does not change the behaviour.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.ui.ActivityRunnable;
import java.util.Map;
import org.portal.portal_flutter.MainActivity;

public final class UiPayloadHandler implements Function1 {
    public final int variant;
    public final MainActivity activity;

    public UiPayloadHandler(MainActivity mainActivity, int i) {
        this.variant = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.variant;
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;

        switch (i) {
            case 0:
                Map map = (Map) obj;
                // A null payload throws here before anything is posted to the UI thread.
                Intrinsics.checkNotNullParameter(map, "payload");
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 16, map));
                return unit;
            default:
                Map map2 = (Map) obj;
                Intrinsics.checkNotNullParameter(map2, "payload");
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 16, map2));
                return unit;
        }
    }
}
