// Stand-in for a compiled library class (emoji font config factory) named by TaskRunner; only the members its callers touch.
package A1;

import android.content.Context;

public class E5 {
    public static l0.r_2 a(Context context) {
        return context == null ? null : new l0.r_2(new l0.q());
    }
}
