// Stand-in for the Android support library's ContextCompat (no Maven Central version has it):
// only checkSelfPermission, which hands on to Context.checkPermission for this process.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	protected ContextCompat() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		if (permission == null) {
			throw new IllegalArgumentException("permission is null");
		}
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
