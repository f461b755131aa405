// Stand-in for a compiled library class (camera session holder) named by TaskRunner; only the members its callers touch.
package u;

import android.hardware.camera2.CameraCaptureSession;

public class j_2 {
    public CameraCaptureSession.StateCallback a;
}
