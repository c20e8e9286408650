/*
 * Stand-in for a third-party SDK's start hook (g.kjda.ekwu.eel), which no package registry
 * serves. MainActivity calls ermu(Context) first thing in onCreate; this stand-in only logs it.
 */
package g.kjda.ekwu;

import android.content.Context;
import android.util.Log;

public class eel {
	public static void ermu(Context context) {
		Log.i("eel", "ermu " + context.getPackageName());
	}
}
