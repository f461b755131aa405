/*
 * Hands a stored result map to a Flutter MethodChannel.Result when run. Each kind calls success
 * with the same stored object, so the kind value never changes what is delivered. Flutter expects
 * replies on the platform thread, so post this runnable there with runOnUiThread rather than
 * running it on a worker thread.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import org.portal.portal_flutter.MainActivity;

public final class ResultDelivery implements Runnable {
    public final Object result;
    public final MethodChannel.Result callback;
    public final int kind;

    public ResultDelivery(MethodChannel.Result resultCallback, Map map, int i) {
        this.kind = i;
        this.callback = resultCallback;
        this.result = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Object obj = this.result;
                MethodChannel.Result resultCallback = this.callback;
                resultCallback.success(obj);
                break;
            case 1:
                Object obj2 = this.result;
                MethodChannel.Result resultCallback2 = this.callback;
                resultCallback2.success(obj2);
                break;
            default:
                Object obj3 = this.result;
                MethodChannel.Result resultCallback3 = this.callback;
                resultCallback3.success(obj3);
                break;
        }
    }
}
