package app.bridge;

import app.check.NullChecks;
import app.func.ResultFunction;
import app.types.UnitResult;
import app.ui.ActivityRunnable;
import java.util.Map;
import org.portal.portal_flutter.MainActivity;

/**
 * Wraps a payload map from the channel and hands it to the activity on the UI thread; the variant
 * chosen at construction picks the branch, though both branches currently do the same work.
 */
public final class UiPayloadHandler implements ResultFunction {
    public final int variant;
    public final MainActivity activity;

    public UiPayloadHandler(MainActivity mainActivity, int i) {
        this.variant = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.variant;
        UnitResult unit = UnitResult.INSTANCE;
        MainActivity mainActivity = this.activity;

        switch (i) {
            case 0:
                Map map = (Map) obj;
                int i2 = org.portal.portal_flutter.MainActivity.FLAG_NONE;
                // A null payload is rejected here, before anything is queued on the UI thread.
                NullChecks.checkParameter(map, "payload");
                mainActivity.getClass();
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 16, map));
                // Always returns the unit result at once; the UI work runs later.
                return unit;
            default:
                Map map2 = (Map) obj;
                int i3 = org.portal.portal_flutter.MainActivity.FLAG_NONE;
                NullChecks.checkParameter(map2, "payload");
                mainActivity.getClass();
                mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 16, map2));
                return unit;
        }
    }
}
