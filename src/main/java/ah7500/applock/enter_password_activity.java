/*
 * Shows one of two screens depending on whether a password file exists. With the file, the user
 * types the password and on_enter_password_ok compares it with the file's contents, opening
 * MainActivity on a match. Without it, the user types a new password twice and on_set_pass_ok
 * saves it. After that it opens MainActivity if both the question and answer files exist, and
 * set_security_question otherwise. The two EditText fields are bound only for the set-password
 * screen.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class enter_password_activity extends Activity {
	File passwordFile;
	EditText set_passwordEditText,retype_passwordEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File appDirectoryFile=getDir("appData",MODE_PRIVATE);
		passwordFile=new File(appDirectoryFile,"password");
		if (passwordFile.exists()) {
			setContentView(R.layout.enter_your_password);
		}
		else {
			setContentView(R.layout.set_password);
			set_passwordEditText=(EditText)findViewById(R.id.editText1);
			retype_passwordEditText=(EditText)findViewById(R.id.editText2);
		}
		
		
	}
	public void on_set_pass_ok(View view) {
		
		// Both fields stay null when the enter-password screen is shown, so this method does
		// nothing there.
		if (set_passwordEditText!=null&&retype_passwordEditText!=null) {
			String passwordString=set_passwordEditText.getText().toString();
			// Needs at least four characters: "abc" is rejected as too short, while "abcd" passes
			// if the retyped text matches exactly.
			if (passwordString.length()>3&&passwordString.equals( retype_passwordEditText.getText().toString())) {
				try {
					passwordFile.createNewFile();
					FileOutputStream fileOutputStream=new FileOutputStream(passwordFile,false);
					BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(fileOutputStream);
					// Uses the default charset, the same one the readers in this app use, so the
					// saved text reads back unchanged.
					OutputStreamWriter outputStreamWriter=new OutputStreamWriter(bufferedOutputStream);
					outputStreamWriter.write(passwordString);
					outputStreamWriter.flush();
					outputStreamWriter.close();
					
					File app_DirFile=getDir("appData", MODE_PRIVATE);
					File questionFile=new File(app_DirFile,"qu");
					File answerFile=new File(app_DirFile,"answer");
					if (questionFile.exists()&&answerFile.exists()) {
						
							Intent intent=new Intent(this,MainActivity.class);
							startActivity(intent);
							finish();
					}
					else {
						Intent intent=new Intent(this, set_security_question.class);
						startActivity(intent);
						finish();
						
						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			else {
				// Length is checked first, so a password that is both too short and mismatched is
				// reported as too short.
				if (passwordString.length()<=3) {
					TextView textView=(TextView)findViewById(R.id.textView3);
					textView.setText(R.string.very_short_pass);
					Toast.makeText(this, getResources().getString( R.string.very_short_pass), Toast.LENGTH_SHORT).show();
				}
					else {
						TextView textView=(TextView)findViewById(R.id.textView3);
						textView.setText(R.string.two_pass_not_match);
						Toast.makeText(this, getResources().getString( R.string.two_pass_not_match), Toast.LENGTH_SHORT).show();
					}
				
				}
			
				
			}
		
		
			
	}
	public void on_cancel(View view) {
		finish();
	}
	/**
	 * The whole file is read one char at a time and compared exactly, with no trimming. A trailing
	 * space, for example, makes the match fail.
	 */
	public void on_enter_password_ok(View view) {
	EditText editText=(EditText)findViewById(R.id.editText1);
	String entered_passwordString=editText.getText().toString();
	try {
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
		if (entered_passwordString.equals(stringBuilder.toString())) {
			
		
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	else {
		TextView textView=(TextView)findViewById(R.id.textView2);
		textView.setText(R.string.wrong_password);
		Toast.makeText(this, getResources().getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
	}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	}
	public void on_forget_password(View view) {
		Intent intent=new Intent(this, forget_password.class);
		startActivity(intent);
		// Finishing here means going back from forget_password does not return to this screen.
		finish();
	}
}
