// Stand-in for a compiled library class (camera session callback helper) named by TaskRunner; only the members its callers touch.
package u;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

public class b_2 {
    public static void a(CameraCaptureSession.StateCallback callback, CameraCaptureSession session, Surface surface) {
        callback.onSurfacePrepared(session, surface);
    }
}
