/*
 * Base class for the app's Robolectric tests. It plants and reads the app's files in its private
 * appData folder, registers fake installed packages with the shadow package manager, and drives
 * views by id or label as a user would. Every helper goes through the one application object of
 * the running test, so files written during setup are the ones the activities and service under
 * test find. await alternates sleeping with draining the main looper, because results of the app's
 * background work reach the views only through that looper.
 */
package ah7500.applock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: its private files, installed apps, and a user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The single Application Robolectric builds for a test; the files, package manager and
     * started-intent records below all belong to it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Context.getDir creates the appData folder if it is missing, and the tests rely on the app
     * keeping its password, question and locked list under this same folder.
     */
    File file(String name) {
        return new File(app.getDir("appData", Context.MODE_PRIVATE), name);
    }

    /**
     * Replaces the whole file with the text's bytes in the platform charset, so write("password",
     * "abcd") leaves a four-byte file.
     */
    void write(String name, String text) throws IOException {
        Files.write(file(name).toPath(), text.getBytes());
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()));
    }

    /**
     * Wraps the names in a real ArrayList rather than the fixed-size list Arrays.asList returns,
     * so a reader that casts to ArrayList<String>, as MainScreenTest.saved does, succeeds; lock()
     * with no names writes an empty list.
     */
    void lock(String... packages) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file("locked_apps_data")));
        out.writeObject(new ArrayList<>(Arrays.asList(packages)));
        out.close();
    }

    /**
     * The label goes in nonLocalizedLabel so it loads without resources, and each app gets its own
     * ColorDrawable object, which tests compare with the one getApplicationIcon returns.
     */
    void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(label.hashCode()));
    }

    /** The next activity the app started: its class name, "home" for the home screen, or null. */
    String nextActivity() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // A home intent carries no component, so its category must be checked before getComponent
        // is read.
        return intent.hasCategory(Intent.CATEGORY_HOME) ? "home" : intent.getComponent().getClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Presses the button that shows the given string, through its layout's binding. */
    static void press(Activity activity, int stringId) {
        // Matches by the shown text, which must equal the button's label; the first Button found
        // wins, and other views showing that text are passed over. performClick is true only when
        // a click listener ran.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                assertTrue(view.performClick());
                return;
            }
        }
        throw new AssertionError("no button " + activity.getString(stringId));
    }

    /** Runs what is queued on the main looper: posted work and delivered broadcasts. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's background work makes done true. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Draining first lets already posted work finish before the first check.
        idle();
        // At most 500 rounds of 10 ms, about five seconds, before the final assert fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
