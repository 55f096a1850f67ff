/*
 * Saves a security question and its answer, each in its own file in the private appData directory,
 * after checking that the question is non-empty and the answer has more than three characters,
 * then opens MainActivity and closes. Leaving by the Cancel button or Back instead deletes the
 * password file in that directory.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class set_security_question extends Activity {

    File app_DirFile;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_security_question);

        app_DirFile = getDir("appData", Context.MODE_PRIVATE);

        handler = new Handler();
    }

    public void on_ok(View view) {
        EditText questionEditText = (EditText) findViewById(R.id.editText1);
        EditText answerEditText = (EditText) findViewById(R.id.editText2);
        String questionString = questionEditText.getText().toString();
        String answerString = answerEditText.getText().toString();

        // The question needs one character and the answer four: abcd passes, abc fails. When both
        // are bad only the question hint shows, because its check comes first.
        if (!(questionString.length() > 0 && answerString.length() > 3)) {
            if (questionString.length() < 1) {
                TextView textView = (TextView) findViewById(R.id.textView2);
                textView.setVisibility(View.VISIBLE);
                Toast.makeText(set_security_question.this, getResources().getString(R.string.you_must_enter_question), Toast.LENGTH_SHORT).show();
            } else {
                TextView textView = (TextView) findViewById(R.id.textView4);
                textView.setVisibility(View.VISIBLE);
                Toast.makeText(set_security_question.this, getResources().getString(R.string.short_answer), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Both files are opened with append false, so saving again replaces the earlier question
        // and answer.
        File questionFile = new File(app_DirFile, "qu");
        File answerFile = new File(app_DirFile, "answer");

        FileOutputStream questionFileOutputStream;
        FileOutputStream answerFileOutputStream;
        try {
            //put qu in a file
            questionFileOutputStream = new FileOutputStream(questionFile, false);
            BufferedOutputStream questionBufferedOutputStream = new BufferedOutputStream(questionFileOutputStream);
            OutputStreamWriter questionOutputStreamWriter = new OutputStreamWriter(questionBufferedOutputStream);

            questionOutputStreamWriter.write(questionString);

            questionOutputStreamWriter.flush();
            questionOutputStreamWriter.close();

            //put answer in a file
            answerFileOutputStream = new FileOutputStream(answerFile, false);
            BufferedOutputStream answerBufferedOutputStream = new BufferedOutputStream(answerFileOutputStream);
            OutputStreamWriter answerOutputStreamWriter = new OutputStreamWriter(answerBufferedOutputStream);

            answerOutputStreamWriter.write(answerString);

            answerOutputStreamWriter.flush();
            answerOutputStreamWriter.close();

            //Lunch main Activity and finish this one
            Intent intent = new Intent(set_security_question.this, MainActivity.class);
            startActivity(intent);
            finish();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(set_security_question.this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    public void on_cancel(View view) {
        // Cancel and Back both delete the password file before closing, so leaving here without
        // saving removes the stored password; delete just returns false if the file is absent.
        File passwordFile = new File(app_DirFile, "password");
        passwordFile.delete();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same deletion as on_cancel, done before the default Back handling finishes the activity.
        File passwordFile = new File(app_DirFile, "password");
        passwordFile.delete();
        super.onBackPressed();
    }
}
