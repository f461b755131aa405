// Stand-in for a compiled library class (package watch owner) named by DeviceReceiver; only the members its callers touch.
package androidx.camera.core.impl;

public class h0_2 {
    public Object M;
}
