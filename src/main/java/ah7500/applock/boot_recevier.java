/*
 * Responds to any broadcast by starting lock_sevice, but only when the locked-list file that
 * MainActivity writes exists in the same private directory under the same name.
 */
package ah7500.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class boot_recevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startseviceIntent=new Intent(context, lock_sevice.class);
		File app_DIR_File=context.getDir("appData", Context.MODE_PRIVATE);
		File file=new File(app_DIR_File,"locked_apps_data");
		if (file.exists()) {
			context.startService(startseviceIntent);
		}
	}

}
