/*
 * Drives MainActivity, which lists the installed apps with a checkbox each, and show_locked_apps,
 * which lists the locked ones. Each test installs four apps, two of them under com.android, then
 * opens the main screen and waits for its loading to set the list adapter before laying out the
 * rows. Ticks go into MainActivity's static locked_packages. Pausing saves them to
 * locked_apps_data and starts or stops lock_sevice to match, and saved() reads that file back as
 * the same serialized ArrayList that AppTest.lock writes.
 */
package ah7500.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import torrotra.applocker2.R;

/** Picking apps to lock, the main screen's navigation, the locked apps list. */
public class MainScreenTest extends AppTest {

    @Before
    public void installApps() {
        install("com.example.zeta", "Zeta");
        install("com.android.phone", "Phone");
        install("com.example.alpha", "Alpha");
        install("com.android.contacts", "Contacts");
    }

    private ActivityController<MainActivity> openMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView1);
        await(() -> list.getAdapter() != null);
        // Robolectric does no real layout pass, so populateItems is needed before getChildAt
        // returns any row.
        shadowOf(list).populateItems();
        return controller;
    }

    private static View row(MainActivity main, int position) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is scrolled to its top.
        return ((ListView) main.findViewById(R.id.listView1)).getChildAt(position);
    }

    private static boolean locked(MainActivity main, int position) {
        View row = row(main, position);
        boolean ticked = ((CheckBox) row.findViewById(R.id.checkBox1)).isChecked();
        // A locked row also shows its second image, so every call checks that the checkbox and
        // that image agree.
        assertEquals(ticked, row.findViewById(R.id.imageView2).getVisibility() == View.VISIBLE);
        return ticked;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> saved() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file("locked_apps_data")))) {
            return (ArrayList<String>) in.readObject();
        }
    }

    @Test
    public void tappedAppIsLockedAndSavedOnPause() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        // Apps are ordered by label, not by package name: Alpha, Contacts, Phone, Zeta.
        assertEquals(Arrays.asList("com.example.alpha", "com.android.contacts", "com.android.phone",
                "com.example.zeta"), main.installed_package_namesList);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("Alpha", text(row(main, 0)));
        assertNotNull(((ImageView) row(main, 0).findViewById(R.id.imageView1)).getDrawable());
        assertFalse(locked(main, 3));
        // Position 3 is Zeta, and performItemClick returns true because the list has a click
        // listener.
        assertTrue(shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(3));
        assertTrue(locked(main, 3));
        controller.pause();
        // Only Zeta is saved, and a non-empty list starts the lock service.
        assertEquals(Arrays.asList("com.example.zeta"), saved());
        assertEquals(lock_sevice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second main screen reads the saved choice back, with Zeta ticked and Alpha not.
        MainActivity again = openMain().get();
        assertTrue(locked(again, 3));
        assertFalse(locked(again, 0));
    }

    @Test
    public void phoneAndContactsAreLockedTogetherAndEmptyListStopsService() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        ListView list = (ListView) controller.get().findViewById(R.id.listView1);
        // Tapping Phone at position 2 also ticks Contacts at position 1, and untapping Contacts
        // clears both; populateItems redraws the rows after each tap.
        shadowOf(list).performItemClick(2);
        shadowOf(list).populateItems();
        assertTrue(locked(controller.get(), 1));
        assertTrue(locked(controller.get(), 2));
        shadowOf(list).performItemClick(1);
        shadowOf(list).populateItems();
        assertFalse(locked(controller.get(), 1));
        assertFalse(locked(controller.get(), 2));

        // A file is planted first so the test can show that saving an empty choice deletes it
        // rather than writing an empty list, and also stops the service.
        lock("com.example.zeta");
        controller.pause();
        assertFalse(file("locked_apps_data").exists());
        assertEquals(lock_sevice.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unreadableListIsReplacedOnSave() throws Exception {
        write("locked_apps_data", "not a list");
        // The test clears the static list so the screen loads from the file again; the unreadable
        // file must not stop the screen from opening.
        MainActivity.locked_packages = null; // as in a new process
        ActivityController<MainActivity> controller = openMain();
        assertTrue(shadowOf((ListView) controller.get().findViewById(R.id.listView1)).performItemClick(0));
        controller.pause();
        // The bad file is overwritten with a list that holds only the tapped Alpha.
        assertEquals(Arrays.asList("com.example.alpha"), saved());
    }

    @Test
    public void menuAndButtonsNavigate() throws Exception {
        MainActivity main = openMain().get();
        // The menu item and the button both open show_locked_apps; each nextActivity call takes
        // the next start in turn.
        assertTrue(shadowOf(main).clickMenuItem(R.id.show_locked_apps));
        assertEquals(show_locked_apps.class.getName(), nextActivity());
        press(main, R.string.locked_apps);
        assertEquals(show_locked_apps.class.getName(), nextActivity());
        press(main, R.string.exit);
        assertTrue(main.isFinishing());

        MainActivity other = openMain().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void lockedAppsListIsSortedByLabelOrEmpty() throws Exception {
        // With no file, the empty-state text shows and no adapter is set.
        show_locked_apps empty = Robolectric.setupActivity(show_locked_apps.class);
        assertTrue(shown(empty, R.id.textView1));
        assertNull(((ListView) empty.findViewById(R.id.listView1)).getAdapter());

        lock("com.example.zeta", "com.example.alpha");
        show_locked_apps list = Robolectric.setupActivity(show_locked_apps.class);
        ListView listView = (ListView) list.findViewById(R.id.listView1);
        // With a file, the adapter arrives later, so the test waits; rows sort by label even
        // though zeta was written first.
        await(() -> listView.getAdapter() != null);
        assertFalse(shown(list, R.id.textView1));
        shadowOf(listView).populateItems();
        assertEquals(2, listView.getChildCount());
        assertEquals("Alpha", text(listView.getChildAt(0)));
        assertEquals("Zeta", text(listView.getChildAt(1)));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
    }
}
