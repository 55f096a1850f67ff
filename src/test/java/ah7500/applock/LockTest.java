/*
 * Tests lock_sevice, which places a password overlay over a locked app in the foreground, along
 * with the lock_app_screen activity and the start after boot. Each test installs a locked and an
 * unlocked app and stores the password abcd. It then fakes the foreground app by setting the task
 * list of the shadow ActivityManager. The service checks from its own thread, so the tests wait
 * with await or sleep and inspect the overlay through the service's fields.
 */
package ah7500.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;

import torrotra.applocker2.R;

/** The lock service's overlay, the lock screen activity, the start after boot. */
public class LockTest extends AppTest {
    /**
     * Only LOCKED is ever put in the locked list; OTHER is installed but never locked, so putting
     * it on top counts as leaving.
     */
    private static final String LOCKED = "com.example.locked";
    private static final String OTHER = "com.example.other";

    @Before
    public void setUp() throws Exception {
        install(LOCKED, "Locked");
        install(OTHER, "Other");
        write("password", "abcd");
    }

    /**
     * Replaces the whole task list with a single task whose top activity lies in the given
     * package.
     */
    private void onTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Moves another app to the top and waits out the service's one-second check. */
    private void leave() throws InterruptedException {
        onTop(OTHER);
        // Sleeping 1500 ms leaves half a second beyond one check interval, so at least one check
        // sees OTHER.
        Thread.sleep(1500);
    }

    private static boolean covered(lock_sevice service) {
        // The overlay counts as shown while its layout is attached to a window.
        return service.lock_app_screen_RelativeLayout.isAttachedToWindow();
    }

    private static void enter(lock_sevice service, String password) {
        ((EditText) service.lock_app_screen_RelativeLayout.findViewById(R.id.editText1)).setText(password);
        // Uses the service's own button field, since the overlay belongs to no activity that press
        // could search.
        service.ok_button.performClick();
    }

    /** Locks LOCKED, puts the given app on top and creates the service. */
    private ServiceController<lock_sevice> startWithOnTop(String packageName) throws IOException {
        lock(LOCKED);
        onTop(packageName);
        // Only create() is called, with no start command.
        return Robolectric.buildService(lock_sevice.class).create();
    }

    @Test
    public void serviceCoversLockedAppUntilUnlocked() throws Exception {
        ServiceController<lock_sevice> controller = startWithOnTop(LOCKED);
        lock_sevice service = controller.get();
        await(() -> covered(service));
        // The overlay shows the locked app's icon, the very drawable install registered.
        assertEquals(app.getPackageManager().getApplicationIcon(LOCKED),
                ((ImageView) service.lock_app_screen_RelativeLayout.findViewById(R.id.imageView1)).getDrawable());

        // A wrong password keeps the overlay, shows a toast and empties the field.
        enter(service, "abce");
        assertTrue(covered(service));
        assertEquals(service.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) service.lock_app_screen_RelativeLayout.findViewById(R.id.editText1)).getText().toString());
        enter(service, "abcd");
        await(() -> !covered(service));

        // Not covered again while it stays on top; covered again once another app came first.
        Thread.sleep(300);
        await(() -> !covered(service));
        leave();
        assertFalse(covered(service));
        onTop(LOCKED);
        await(() -> covered(service));

        // Cancel takes the overlay down and sends the user to the home screen.
        service.cancel_Button.performClick();
        await(() -> !covered(service));
        assertEquals("home", nextActivity());

        leave();
        controller.destroy();
        // The static service_is_running flag must be false once the service is destroyed.
        assertFalse(MainActivity.service_is_running);
        // The first broadcast the app sent in this test is the LockServiceDestroyed announcement.
        assertEquals("LockServiceDestroyed", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // boot_recevier takes that broadcast and starts the service again.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // The checking thread must end by itself after destroy; join waits up to two seconds.
        service.thread.join(2000);
        assertFalse(service.thread.isAlive());
    }

    @Test
    public void serviceThreadEndsWhenDestroyedWhileUnlockedAppStaysOnTop() throws Exception {
        ServiceController<lock_sevice> controller = startWithOnTop(LOCKED);
        lock_sevice service = controller.get();
        await(() -> covered(service));
        enter(service, "abcd");
        await(() -> !covered(service));
        // Destroy comes while the unlocked app is still on top, with no other app in between, and
        // the thread must still end.
        Thread.sleep(300);
        controller.destroy();
        service.thread.join(2000);
        assertFalse(service.thread.isAlive());
    }

    @Test
    public void serviceLeavesUnlistedAppAlone() throws Exception {
        // OTHER is not in the list, so the overlay must stay detached after the service has had
        // time to check.
        ServiceController<lock_sevice> controller = startWithOnTop(OTHER);
        Thread.sleep(300);
        await(() -> !covered(controller.get()));
        controller.destroy();
    }

    @Test
    public void lockScreenActivityChecksPasswordAndGoesHome() throws Exception {
        // The pkg_name extra tells the screen which app's icon to show.
        Intent intent = new Intent(app, lock_app_screen.class).putExtra("pkg_name", LOCKED);
        lock_app_screen screen = Robolectric.buildActivity(lock_app_screen.class, intent).setup().get();
        assertFalse(screen.getSupportActionBar().isShowing());
        assertEquals(app.getPackageManager().getApplicationIcon(LOCKED),
                ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable());
        // A wrong password shows the message and leaves the activity open; the right one finishes
        // it.
        type(screen, R.id.editText1, "abce");
        press(screen, R.string.ok);
        assertEquals(screen.getString(R.string.wrong_password), text(screen, R.id.textView2));
        assertFalse(screen.isFinishing());
        type(screen, R.id.editText1, "abcd");
        press(screen, R.string.ok);
        assertTrue(screen.isFinishing());

        lock_app_screen cancelled = Robolectric.buildActivity(lock_app_screen.class, intent).setup().get();
        press(cancelled, R.string.cancel);
        assertEquals("home", nextActivity());
        // Back acts like cancel and also goes home.
        Robolectric.buildActivity(lock_app_screen.class, intent).setup().get().onBackPressed();
        assertEquals("home", nextActivity());
    }

    @Test
    public void bootStartsServiceOnlyWithLockedList() throws Exception {
        // With no locked_apps_data file, the boot broadcast starts no service; once the file holds
        // a package, it does.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        lock(LOCKED);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(lock_sevice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
