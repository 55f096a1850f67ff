/*
 * Shows a password prompt with the icon of the app named by the "pkg_name" extra. A correct
 * password just finishes this screen, revealing whatever was beneath it. Cancel and back both send
 * the user to the home screen. The password is read from the same appData file that
 * enter_password_activity writes.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class lock_app_screen extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);
		ActionBar actionBar=getSupportActionBar();
		actionBar.hide();
		ImageView imageView=(ImageView)findViewById(R.id.imageView1);
		PackageManager packageManager=getPackageManager();
		Intent intent=getIntent();
		String pkg_name_String=intent.getStringExtra("pkg_name");
		try {
			// An unknown package name is caught below and leaves the image view as the layout set
			// it.
			Drawable drawable= packageManager.getApplicationIcon(pkg_name_String);
			imageView.setImageDrawable(drawable);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	public void on_cancel(View view) {
		Intent intent= new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both
		// are set to start the home screen in a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		
	}
	@Override
	public void onBackPressed() {
		Intent intent= new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// setFlags then addFlags gives the same flag pair as on_cancel.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
		// The home intent is sent first, and then the default handling finishes this screen.
		super.onBackPressed();
	}
	public void on_ok(View view) {
		EditText editText=(EditText)findViewById(R.id.editText1);
		String entered_passwordString=editText.getText().toString();
		try {
			File appDirectoryFile=getDir("appData",MODE_PRIVATE);
			File passwordFile=new File(appDirectoryFile,"password");
			FileInputStream fileInputStream=new FileInputStream(passwordFile);
			BufferedInputStream bufferedInputStream=new BufferedInputStream(fileInputStream);
			InputStreamReader inputStreamReader=new InputStreamReader(bufferedInputStream);
			StringBuilder stringBuilder=new StringBuilder();
			while (true) {
				int x=inputStreamReader.read();
				if (x==-1) {
					break;
				}
				stringBuilder.append((char)x);
				
			}
			inputStreamReader.close();
			// On a match only this screen is closed; nothing is saved or changed.
			if (entered_passwordString.equals(stringBuilder.toString())) {
				
				finish();
			}
		else {
			// A wrong password only updates the text view, with no toast, unlike
			// enter_password_activity.
			TextView textView=(TextView)findViewById(R.id.textView2);
			textView.setText(R.string.wrong_password);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	}
