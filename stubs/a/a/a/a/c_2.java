// Stand-in for outside code that MainActivity calls at the end of onCreate. The real library is
// obfuscated and what it does can't be known, so this stand-in does nothing.
package a.a.a.a;

import android.app.Activity;

public class c_2 {
    public static void d(Activity activity) {
    }
}
