/*
 * Walks the password gate. enter_password_activity either sets a first password in two fields or
 * checks the stored one. set_security_question stores a question and an answer, forget_password
 * deletes the password when given the right answer, and reset_password changes it. All of this
 * state lives in the plain files password, qu and answer under appData, which the tests plant with
 * write and check with read or exists. A missing password file is what puts the gate into
 * set-password mode.
 */
package ah7500.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import torrotra.applocker2.R;

/** The password gate, from the launcher activity on. */
public class PasswordGateTest extends AppTest {

    @Test
    public void firstRunSetsPasswordThenQuestionAndOpensMain() throws Exception {
        // There is no password file, so the gate asks for a new password twice.
        enter_password_activity gate = Robolectric.setupActivity(enter_password_activity.class);
        // Three characters are refused: the message appears both in textView3 and as a toast, and
        // four characters are accepted below.
        type(gate, R.id.editText1, "abc");
        type(gate, R.id.editText2, "abc");
        press(gate, R.string.ok);
        assertEquals(gate.getString(R.string.very_short_pass), text(gate, R.id.textView3));
        assertEquals(gate.getString(R.string.very_short_pass), ShadowToast.getTextOfLatestToast());
        type(gate, R.id.editText1, "abcd");
        // Fields that do not match are caught before anything is written, so no password file
        // exists yet.
        type(gate, R.id.editText2, "abce");
        press(gate, R.string.ok);
        assertEquals(gate.getString(R.string.two_pass_not_match), text(gate, R.id.textView3));
        assertFalse(file("password").exists());
        type(gate, R.id.editText2, "abcd");
        press(gate, R.string.ok);
        // The password is stored exactly as typed, and with no question saved yet the gate moves
        // on to set_security_question.
        assertEquals("abcd", read("password"));
        assertTrue(gate.isFinishing());
        assertEquals(set_security_question.class.getName(), nextActivity());

        set_security_question question = Robolectric.setupActivity(set_security_question.class);
        // An answer without a question marks textView2 only. Once the question is filled in,
        // textView4 marks the two-character answer, and the four-character Rex! passes.
        type(question, R.id.editText2, "ab");
        press(question, R.string.ok);
        assertTrue(shown(question, R.id.textView2));
        assertFalse(shown(question, R.id.textView4));
        type(question, R.id.editText1, "First pet");
        press(question, R.string.ok);
        assertTrue(shown(question, R.id.textView4));
        type(question, R.id.editText2, "Rex!");
        press(question, R.string.ok);
        assertEquals("First pet", read("qu"));
        assertEquals("Rex!", read("answer"));
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void newPasswordWithStoredQuestionOpensMain() throws Exception {
        // With a question already stored, setting a new password skips the question screen.
        write("qu", "q");
        write("answer", "answer");
        enter_password_activity gate = Robolectric.setupActivity(enter_password_activity.class);
        type(gate, R.id.editText1, "abcd");
        type(gate, R.id.editText2, "abcd");
        press(gate, R.string.ok);
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void cancelOrBackOnQuestionDeletesPassword() throws Exception {
        write("password", "abcd");
        // Leaving the question screen by cancel or back deletes the password just set, so the gate
        // will ask for one again.
        set_security_question question = Robolectric.setupActivity(set_security_question.class);
        press(question, R.string.cancel);
        assertFalse(file("password").exists());
        assertTrue(question.isFinishing());

        write("password", "abcd");
        Robolectric.setupActivity(set_security_question.class).onBackPressed();
        assertFalse(file("password").exists());
    }

    @Test
    public void unlockRefusesWrongPasswordThenOpensMain() throws Exception {
        write("password", "abcd");
        enter_password_activity gate = Robolectric.setupActivity(enter_password_activity.class);
        type(gate, R.id.editText1, "abce");
        press(gate, R.string.ok);
        // In check mode a wrong password shows in textView2 and as a toast, and the gate stays
        // open.
        assertEquals(gate.getString(R.string.wrong_password), text(gate, R.id.textView2));
        assertEquals(gate.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());
        type(gate, R.id.editText1, "abcd");
        press(gate, R.string.ok);
        assertEquals(MainActivity.class.getName(), nextActivity());

        // Cancel on the gate finishes it and starts nothing, so nextActivity gives null.
        enter_password_activity other = Robolectric.setupActivity(enter_password_activity.class);
        press(other, R.string.cancel);
        assertTrue(other.isFinishing());
        assertEquals(null, nextActivity());
    }

    @Test
    public void forgottenPasswordIsRemovedByTheRightAnswer() throws Exception {
        write("password", "abcd");
        write("qu", "First pet");
        write("answer", "Rex!");
        enter_password_activity gate = Robolectric.setupActivity(enter_password_activity.class);
        press(gate, R.string.forget_password);
        // The started intent is passed on so the forget screen gets whatever extras the gate put
        // in it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        forget_password forget = Robolectric.buildActivity(forget_password.class, intent).setup().get();
        // The stored question is shown with " ?" appended.
        assertEquals("First pet ?", text(forget, R.id.textView1));
        assertFalse(shown(forget, R.id.textView2));
        // Answers must match exactly: Rex without the ! is wrong, so textView2 shows, a toast
        // appears and the password stays.
        type(forget, R.id.editText1, "Rex");
        press(forget, R.string.ok);
        assertTrue(shown(forget, R.id.textView2));
        assertEquals(forget.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
        assertTrue(file("password").exists());
        type(forget, R.id.editText1, "Rex!");
        press(forget, R.string.ok);
        // The right answer deletes the password and returns to the gate, which now shows its
        // second field for a new password.
        assertFalse(file("password").exists());
        assertEquals(forget.getString(R.string.restart_app), ShadowToast.getTextOfLatestToast());
        assertEquals(enter_password_activity.class.getName(), nextActivity());
        assertEquals(View.VISIBLE, Robolectric.setupActivity(enter_password_activity.class)
                .findViewById(R.id.editText2).getVisibility());

        // Opened without the gate's intent, the screen still starts, and cancel finishes it.
        forget_password again = Robolectric.setupActivity(forget_password.class);
        press(again, R.string.cancel);
        assertTrue(again.isFinishing());
    }

    @Test
    public void changePasswordFromTheMenu() throws Exception {
        write("password", "abcd");
        // MainActivity is opened directly; its settings item leads to reset_password.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(app).getNextStartedActivity();
        reset_password reset = Robolectric.buildActivity(reset_password.class, intent).setup().get();
        // Checks run in order: the old password, then the new length (xyz of three passes, xy of
        // two fails), then the match; the file changes only after all pass.
        type(reset, R.id.editText1, "abce");
        type(reset, R.id.editText2, "xyz");
        type(reset, R.id.editText3, "xyz");
        press(reset, R.string.ok);
        assertEquals(reset.getString(R.string.wrong_password), text(reset, R.id.textView2));
        type(reset, R.id.editText1, "abcd");
        type(reset, R.id.editText2, "xy");
        type(reset, R.id.editText3, "xy");
        press(reset, R.string.ok);
        assertEquals(reset.getString(R.string.very_short_new_password), text(reset, R.id.textView2));
        type(reset, R.id.editText2, "xyz");
        press(reset, R.string.ok);
        assertEquals(reset.getString(R.string.two_pass_not_match), text(reset, R.id.textView2));
        assertEquals("abcd", read("password"));
        type(reset, R.id.editText3, "xyz");
        press(reset, R.string.ok);
        assertEquals("xyz", read("password"));
        assertEquals(reset.getString(R.string.pass_reset_succes), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void changePasswordWithNoneStoredOrCancelledCloses() {
        // With no password file, OK just closes the screen and creates no file.
        reset_password reset = Robolectric.setupActivity(reset_password.class);
        press(reset, R.string.ok);
        assertTrue(reset.isFinishing());
        assertFalse(file("password").exists());

        ActivityController<reset_password> other = Robolectric.buildActivity(reset_password.class).setup();
        press(other.get(), R.string.cancel);
        assertTrue(other.get().isFinishing());
    }
}
