/*
 * Shows the locked apps sorted by label. A background thread deserializes the package-name list
 * from the appData file, looks up each label, builds a locked_apps_adapter from the sorted names
 * and posts it to the main thread, where the list is attached and the progress bar hidden. A
 * missing or unreadable file shows the empty-list text instead, and a banner ad is requested
 * either way.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class show_locked_apps extends ActionBarActivity {

    /**
     * Assigned on the loader thread and read in the Runnable it posts to the main thread.
     */
    volatile locked_apps_adapter adapter;

    Handler handler;
    ListView listView;
    ProgressBar progressBar;
    File locked_app_File;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locked_apps_list);
        handler = new Handler();

        locked_app_File = new File(getDir("appData", MODE_PRIVATE), "locked_apps_data");

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        listView = (ListView) findViewById(R.id.listView1);

        // With no file no thread starts; the spinner is hidden and the empty text shown at once.
        if (!locked_app_File.exists()) {
            progressBar.setVisibility(View.INVISIBLE);
            TextView textView = (TextView) findViewById(R.id.textView1);
            textView.setVisibility(View.VISIBLE);

        } else {
            //Lock file exists
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // File reading and label lookups stay off the main thread; only view changes
                    // go back through handler.
                    try (FileInputStream fileInputStream = new FileInputStream(locked_app_File)) {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                        ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream);

                        ArrayList<String> locked_apps_ArrayList = (ArrayList<String>) objectInputStream.readObject();
                        objectInputStream.close();
                        // Keyed by label, then package name, so iteration follows String natural
                        // order, which is case-sensitive, and apps with the same label all stay.
                        TreeMap<String, String> sorted_appaNames_PkgNames = new TreeMap<>();
                        PackageManager packageManager = getPackageManager();

                        //sort locked apps alphabetically by label
                        for (String string : locked_apps_ArrayList) {
                            try {

                                // A NUL char sorts below every other char, so a label comes before
                                // any longer label it begins: Mail\0com.a precedes Mailbox\0com.b.
                                sorted_appaNames_PkgNames.put(packageManager.getApplicationInfo(string, 0).loadLabel(packageManager).toString() + "\0" + string, string);

                            } catch (PackageManager.NameNotFoundException e) {
                                // Packages no longer installed are left out of the list instead of
                                // shown blank.
                                e.printStackTrace();
                            }
                        }

                        ArrayList<String> sorted_pkgs_ArrayList = new ArrayList<>();
                        // TreeMap iterates keys in ascending order, so the values come out as
                        // package names ordered by label.
                        for (Map.Entry<String, String> entry : sorted_appaNames_PkgNames.entrySet()) {
                            sorted_pkgs_ArrayList.add(entry.getValue());
                        }

                        // Built on the worker thread but attached to the ListView only inside the
                        // posted Runnable.
                        adapter = new locked_apps_adapter(show_locked_apps.this, R.layout.custum_locked_only_apps, sorted_pkgs_ArrayList);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                listView.setAdapter(adapter);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });

                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                        // An unreadable list is shown as an empty one.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                findViewById(R.id.textView1).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });

            thread.start();
        }
        // The ad request is made on every creation, whether or not the list loads.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
