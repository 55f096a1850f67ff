/*
 * Watches the foreground app from a background thread and, when its package is in a serialized
 * list of locked package names, kills that package's background processes and shows a full-screen
 * password overlay. The overlay is added on the main thread via the handler, while the thread
 * spins on the shared volatile flag view_added until the OK or Cancel listener removes the overlay
 * and clears it. The thread then polls once a second until another package is on top before
 * checking again.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class lock_sevice extends Service {
    /**
     * Built in onCreate on the main thread, so runnables posted here by the polling thread run
     * where the overlay can be added.
     */
    Handler handler;
    RelativeLayout lock_app_screen_RelativeLayout;
    WindowManager lock_appWindowManager;
    Button ok_button, cancel_Button;
    ActivityManager activityManager;
    Thread thread;
    /**
     * Set by the polling thread after it posts the overlay and cleared by either button listener
     * after removing it; volatile so the spinning thread sees the main thread's write.
     */
    volatile boolean view_added = false;
    /**
     * Serialized ArrayList of locked package names in the private appData directory;
     * show_locked_apps reads the same file.
     */
    File serializedLocked_packagesNamesFile;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler();
        MainActivity.service_is_running = true;
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        serializedLocked_packagesNamesFile = new File(getDir("appData", MODE_PRIVATE), "locked_apps_data");

        lock_appWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated once and reused for every lock, so this one view must be removed before it can
        // be added again.
        lock_app_screen_RelativeLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lock_screen, null);

        ok_button = (Button) lock_app_screen_RelativeLayout.findViewById(R.id.button1);
        cancel_Button = (Button) lock_app_screen_RelativeLayout.findViewById(R.id.button2);
        // Full screen, TYPE_PHONE so it sits above ordinary app windows, opaque and dimming; final
        // so the posted Runnable can capture it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_DIM_BEHIND), PixelFormat.OPAQUE);

        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the home screen; FLAG_ACTIVITY_NEW_TASK is required because startActivity
                // is called from a Service rather than an Activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                ((EditText) lock_app_screen_RelativeLayout.findViewById(R.id.editText1)).setText("");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // view_added is cleared only after removeView returns, and that is what
                    // releases the polling thread.
                    lock_appWindowManager.removeView(lock_app_screen_RelativeLayout);
                    view_added = false;
                } catch (Exception e) {
                }
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the whole password file char by char in the default charset and compares
                // it exactly: a file holding abc matches only abc, with no trimming.
                EditText editText = (EditText) lock_app_screen_RelativeLayout.findViewById(R.id.editText1);
                String entered_passwordString = editText.getText().toString();
                StringBuilder stringBuilder;
                try {
                    File appDirectoryFile = getDir("appData", Context.MODE_PRIVATE);
                    File passwordFile = new File(appDirectoryFile, "password");
                    FileInputStream fileInputStream = new FileInputStream(passwordFile);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                    InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
                    stringBuilder = new StringBuilder();
                    int x;
                    while (true) {

                        x = inputStreamReader.read();
                        if (x != -1) {
                            stringBuilder.append((char) x);
                        } else {
                            break;
                        }

                    }
                    inputStreamReader.close();
                    // A mismatch shows a toast and clears the field, but leaves the overlay up and
                    // the polling thread still waiting.
                    if (!entered_passwordString.equals(stringBuilder.toString())) {
                        Toast.makeText(lock_sevice.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                        editText.setText("");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Reached only on a match: the field is emptied for the next lock, the overlay
                // removed and the polling thread released.
                try {
                    editText.setText("");
                    lock_appWindowManager.removeView(lock_app_screen_RelativeLayout);
                    view_added = false;
                } catch (Exception e) {
                }
            }
        });

        thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Interruption is checked here, once per pass, and ends the wait for an unlocked app
                // to leave. The list file is re-read every pass, so edits to it apply without
                // restarting the service.
                while (!thread.isInterrupted()) {
                    ArrayList<String> lockedPackagesNamesArrayList;
                    // try-with-resources closes the stream; a missing or unreadable file lands in
                    // the catch and the loop reads again.
                    try (FileInputStream fileInputStream = new FileInputStream(serializedLocked_packagesNamesFile)) {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                        ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream);
                        lockedPackagesNamesArrayList = (ArrayList<String>) objectInputStream.readObject();
                        objectInputStream.close();

                        // Asking for one task returns at most the most recent, so the loop body
                        // handles only the foreground app.
                        List<ActivityManager.RunningTaskInfo> runningTaskInfosList = activityManager.getRunningTasks(1);
                        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfosList) {
                            String runing_app_pakage_nameString = runningTaskInfo.topActivity.getPackageName();
                            if (lockedPackagesNamesArrayList.contains(runing_app_pakage_nameString)) {
                                activityManager.killBackgroundProcesses(runing_app_pakage_nameString);

                                // Posted to the main thread; the captured package name is used to
                                // load that app's icon onto the overlay.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lock_appWindowManager.addView(lock_app_screen_RelativeLayout, params);

                                        ImageView imageView = (ImageView) lock_app_screen_RelativeLayout.findViewById(R.id.imageView1);
                                        PackageManager packageManager = getPackageManager();
                                        try {
                                            imageView.setImageDrawable(packageManager.getApplicationIcon(runing_app_pakage_nameString));
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // The flag is set after posting, and the thread then spins without
                                // sleeping until a listener removes the overlay and clears it.
                                view_added = true;
                                while (view_added) {
                                }

                                //wait for the app to close
                                boolean app_still_on_top = true;
                                // Polls each second until another package is on top, so the
                                // just-unlocked app is not locked again next pass; an interrupt
                                // during sleep ends the thread.
                                while (app_still_on_top) {
                                    List<ActivityManager.RunningTaskInfo> runningTaskInfosList2 = activityManager.getRunningTasks(1);
                                    for (ActivityManager.RunningTaskInfo runningTaskInfo2 : runningTaskInfosList2) {
                                        if (runningTaskInfo2.topActivity.getPackageName().equals(runing_app_pakage_nameString)) {

                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        } else {
                                            app_still_on_top = false;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // With no list file yet, the thread never starts and nothing is locked until the service
        // is recreated.
        if (serializedLocked_packagesNamesFile.exists())
            thread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and rebuilds the thread.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {


        MainActivity.service_is_running = false;
        // Ends the outer loop at its next check or during the one-second sleep; no effect on an
        // unstarted thread.
        thread.interrupt();
        sendBroadcast(new Intent("LockServiceDestroyed"));
        super.onDestroy();
    }
}
