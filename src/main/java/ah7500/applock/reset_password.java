/*
 * Lets the user replace the stored password: on_ok reads the password file, requires the
 * old-password field to equal its full contents, then requires a new password of at least three
 * characters typed the same twice before overwriting the file. Each rejection shows its message in
 * a text view and a toast and leaves the screen open; success, cancel or a missing password file
 * closes it.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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

public class reset_password extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
    }
    /**
     * Both handlers take a View, the signature an android:onClick attribute in a layout calls.
     */
    public void on_cancel(View view){
        finish();
    }
    public void on_ok(View view){
        File appDirectoryFile = getDir("appData", Context.MODE_PRIVATE);
        File passwordFile = new File(appDirectoryFile, "password");

        // With no password file there is nothing to check the old password against, so the screen
        // just closes.
        if (!passwordFile.exists()){
            Toast.makeText(reset_password.this,"no password to reset", Toast.LENGTH_SHORT).show();
            finish();
        }
        else{
            try {

                FileInputStream fileInputStream = new FileInputStream(passwordFile);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                InputStreamReader reader = new InputStreamReader(bufferedInputStream);
                StringBuilder stringBuilder = new StringBuilder();
                int x;
                while (true) {
                    // Reads until -1, so the whole file, including any trailing newline, is the
                    // expected old password.
                    x = reader.read();
                    if (x != -1)
                        stringBuilder.append((char) x);
                    else
                        break;
                }

                reader.close();
                TextView textView = (TextView) findViewById(R.id.textView2);
                String old_password_String = stringBuilder.toString();
                EditText old_passwordEditText = (EditText) findViewById(R.id.editText1);
                String old_password_trialString = old_passwordEditText.getText().toString();

                // A wrong old password stops here; the new-password fields are not looked at.
                if (!old_password_trialString.equals(old_password_String)) {
                    textView.setText(R.string.wrong_password);
                    Toast.makeText(reset_password.this,
                            getResources().getString(R.string.
                                    wrong_password), Toast.LENGTH_SHORT).show();
                }

                else {
                    //old password enterd is correct
                    EditText new_passEditText = (EditText) findViewById(R.id.editText2);
                    EditText retype_new_passEditText = (EditText) findViewById(R.id.editText3);
                    String new_passString = new_passEditText.getText().toString();
                    String retype_new_pasString = retype_new_passEditText.getText().toString();


                    // At least three characters: ab is rejected, abc accepted. Length is checked
                    // before the match, so a short pair reports only the length message.
                    if (new_passString.length()<3){
                        textView.setText(R.string.very_short_new_password);
                        Toast.makeText(reset_password.this,
                                getResources().getString(R.string.
                                        very_short_new_password), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!new_passString.equals(retype_new_pasString)) {
                        textView.setText(R.string.two_pass_not_match);
                        Toast.makeText(reset_password.this, getResources().getString(R.string.two_pass_not_match), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Every mismatch has already returned above, so any pair that gets this far is
                    // written.
                    if (new_passString.equals(retype_new_pasString)) {

                        // append false truncates first, so the new password fully replaces the old
                        // one, written in the default charset that the readers also use.
                        FileOutputStream fileOutputStream = new FileOutputStream(passwordFile, false);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(bufferedOutputStream);
                        outputStreamWriter.write(new_passString);

                        outputStreamWriter.flush();
                        outputStreamWriter.close();

                        Toast.makeText(reset_password.this,R.string.pass_reset_succes,Toast.LENGTH_SHORT).show();                        finish();
                    }
                }

            } catch (IOException e) {
                // An I/O failure is only logged; the screen stays open with no message.
                e.printStackTrace();
            }
        }
    }
}
