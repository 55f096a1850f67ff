/*
 * Reads the security question from the "qu" file and shows it with " ?" appended. When on_ok gets
 * typed text equal to the "answer" file's contents, it deletes the password file and opens
 * enter_password_activity. Because the password file is then gone, that activity shows its
 * set-password screen. All three files live in the same private appData directory the other
 * screens use.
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class forget_password extends Activity {
	File app_DIR_File,questionFile,answerFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_your_passsword);
		app_DIR_File=getDir("appData", MODE_PRIVATE);
		questionFile=new File(app_DIR_File ,"qu");
		answerFile=new File(app_DIR_File,"answer");
		// If either file is missing, the question view keeps its layout text.
		if (questionFile.exists()&&answerFile.exists()) {
			try {
				FileInputStream question_fileInputStream=new FileInputStream(questionFile);
				BufferedInputStream question_bufferedInputStream=new BufferedInputStream(question_fileInputStream);
				InputStreamReader question_inputStreamReader=new InputStreamReader(question_bufferedInputStream);
				StringBuilder question_stringBuilder=new StringBuilder();
				while (true) {
					int x=question_inputStreamReader.read();
					if (x==-1) {
						break;
					}
					question_stringBuilder.append((char)x);
					
				}
				question_inputStreamReader.close();
				TextView question_TextView=(TextView)findViewById(R.id.textView1);
				question_TextView.setText(question_stringBuilder+" ?");
			} catch (Exception e) {
			}
		}
		
	}
	public void on_ok(View view) {
		try {
			// A missing answer file throws FileNotFoundException, an IOException, so the method
			// only prints it and shows nothing.
			FileInputStream answerFileInputStream=new FileInputStream(answerFile);
			BufferedInputStream answerBufferedInputStream=new BufferedInputStream(answerFileInputStream);
			InputStreamReader answerReader=new InputStreamReader(answerBufferedInputStream);
			StringBuilder answerBuilder=new StringBuilder();
			while (true) {
				int x=answerReader.read();
				if (x==-1) {
					break;
				}
				answerBuilder.append((char)x);
			}
			answerReader.close();
			EditText editText=(EditText)findViewById(R.id.editText1);
			// The match is exact and case-sensitive: "Paris" does not match "paris".
			if (answerBuilder.toString().equals(editText.getText().toString())) {
				File paswordFile=new File(app_DIR_File,"password");
				// Deleting this file is what makes enter_password_activity offer a new password
				// instead of asking for the old one.
				paswordFile.delete();
				Toast.makeText(this,getResources().getString(R.string.restart_app) , Toast.LENGTH_LONG).show();
				Intent intent=new Intent(this, enter_password_activity.class);
				startActivity(intent);
				finish();
			}
			else {
				TextView textView=(TextView)findViewById(R.id.textView2);
				textView.setVisibility(View.VISIBLE);
				Toast.makeText(this, getResources().getString(R.string.wrong_answer), Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void on_cancel(View view) {
		finish();
	}
}
