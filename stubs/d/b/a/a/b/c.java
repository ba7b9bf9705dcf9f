// Stands in for the obfuscated ARouter build's class whose b() tells whether ARouter runs in debug
// mode; here it asks the served ARouter.
package d.b.a.a.b;

import com.alibaba.android.arouter.launcher.ARouter;

public final class c {
    private c() {
    }

    public static boolean b() {
        return ARouter.debuggable();
    }
}
