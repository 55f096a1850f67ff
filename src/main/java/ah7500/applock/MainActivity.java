/*
 * Lists every installed app except this one and the launcher, sorted by label, and lets the user
 * tap rows to add or remove package names in the shared locked_packages list. onCreate starts
 * lock_sevice when a saved list file exists. A background thread then loads that file, gathers the
 * installed packages and posts back through the Handler to attach a my_adapter and the row click
 * listener. Whenever the activity pauses, on_save_changes writes the list, or deletes the file and
 * stops lock_sevice when the list is empty. Menu items and buttons open other screens, and leaving
 * shows an interstitial ad if one has loaded.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends ActionBarActivity {
	ListView listView;
	Handler handler;
	ArrayList<String>installed_package_namesList;
	/**
	 * Static, so the list outlives this activity instance. Volatile, so the reference set on the
	 * loader thread is seen by the UI thread. It is null until the loader thread runs.
	 */
	static volatile ArrayList<String>locked_packages ; 
	File appData_directoryFile,serialized_package_namesFile;
	private  InterstitialAd interstitial;
	/**
	 * Read in onCreate and on_save_changes so lock_sevice is started only while this flag is
	 * false.
	 */
	static boolean service_is_running=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView=(ListView)findViewById(R.id.listView1);
		installed_package_namesList=new ArrayList<>();
		handler=new Handler();
		// Same private directory and file name that boot_recevier checks at boot, so the file's
		// existence is what decides whether the service starts there.
		appData_directoryFile=getDir("appData",MODE_PRIVATE);
		serialized_package_namesFile=new File(appData_directoryFile,"locked_apps_data");
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    AdRequest adRequest2 = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest2);
		// The file only exists while at least one app is locked, because on_save_changes deletes
		// it when the list is empty.
		if( service_is_running==false && serialized_package_namesFile.exists()){
			Intent intent=new Intent(this,lock_sevice.class);
			startService(intent);
		}
		// Load the locked list and the installed apps off the UI thread, then fill the list view
		Thread load_appsThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (serialized_package_namesFile.exists()) {
					try (FileInputStream fileInputStream=new FileInputStream(serialized_package_namesFile)) {
						BufferedInputStream bufferedInputStream=new BufferedInputStream(fileInputStream);
						ObjectInputStream objectInput=new ObjectInputStream(bufferedInputStream);
						// The file holds whatever on_save_changes wrote, which is always an
						// ArrayList<String>. A corrupt or unreadable file falls to the catch and
						// leaves an empty list.
						locked_packages=(ArrayList<String>) objectInput.readObject();
						objectInput.close();
					} catch (IOException | ClassNotFoundException e) {
						e.printStackTrace();
						locked_packages=new ArrayList<>();
					}
					
				}
				// Covers the no-file case separately, so locked_packages is never left null once
				// this thread has run.
				if (serialized_package_namesFile.exists()==false) {
					locked_packages=new ArrayList<>();
				}
				PackageManager packageManager=getPackageManager();
				List<PackageInfo> packageInfosList= packageManager.getInstalledPackages(0);
				// A TreeMap orders keys with String.compareTo, so rows come out by label,
				// case-sensitively: "Zoo" sorts before "apple".
				Map<String, String>apps_names_and_packagesTreeMap=new TreeMap<>();
				for ( PackageInfo packageInfo : packageInfosList) {
					
					if (packageInfo.packageName.equals(getPackageName())==false&&packageInfo.packageName.equals("com.android.launcher")==false) {
						// Keyed by label, then package name, so apps that share a label all stay
						apps_names_and_packagesTreeMap.put(packageInfo.applicationInfo.loadLabel(packageManager).toString()+"\0"+packageInfo.packageName, packageInfo.packageName);
						
					}
				}
				for (Map.Entry<String, String>entry:apps_names_and_packagesTreeMap.entrySet()) {
					if (entry.getValue()!=null) {
						// This order fixes the row positions, and the click listener uses the same
						// position to index back into this list.
						installed_package_namesList.add(entry.getValue());
					}
				}
				// The Handler was created on the main thread in onCreate, so this block runs
				// there, where views may be touched.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						final my_adapter adapter= new my_adapter(MainActivity.this,R.layout.custum_list,installed_package_namesList);
						listView.setAdapter(adapter);
						ProgressBar progressBar=(ProgressBar)findViewById(R.id.progressBar1);
						progressBar.setVisibility(View.INVISIBLE);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								// The row's checkbox state is taken as the app's current lock
								// state, so the toggle below flips whatever the row shows.
								CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBox1);
								ImageView imageView=(ImageView)view.findViewById( R.id.imageView2);
								// Contacts and phone are locked and unlocked together
								if (checkBox.isChecked()) {
									String clicked_app_pkg_nameString=installed_package_namesList.get(position);
									locked_packages.remove(clicked_app_pkg_nameString);
									// Unlocking contacts also removes phone. The adapter is then
									// told to rebind, because another row's state changed.
									if (clicked_app_pkg_nameString.equals("com.android.contacts")) {
										locked_packages.remove("com.android.phone");
										adapter.notifyDataSetChanged();
									}
									checkBox.setChecked(false);
									imageView.setVisibility(View.INVISIBLE);
								}
								else {
									String clicked_appString=installed_package_namesList.get(position);
									locked_packages.add(clicked_appString);
									// Locking phone also adds contacts unless it is already there.
									// Unlocking phone alone leaves contacts locked.
									if (clicked_appString.equals("com.android.phone")==true &&locked_packages.contains("com.android.contacts")==false ) {
										locked_packages.add("com.android.contacts");
										adapter.notifyDataSetChanged();
										
									}
									
									checkBox.setChecked(true);
									imageView.setVisibility(View.VISIBLE);
								}
								
							}
						});
						
						
						
					}
				});
				
				

			}
		});
		load_appsThread.start();
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two items handled here; other items take the superclass result.
		boolean returnboolean=true;
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent intent=new Intent(this,reset_password.class);
			startActivity(intent);
		}
		else if (id==R.id.show_locked_apps) {
			Intent intent=new Intent(this,show_locked_apps.class);
			startActivity(intent);
			
		}
		
		else {
			returnboolean= super.onOptionsItemSelected(item);	
		}
		return returnboolean;
	}
	/**
	 * Does nothing before the loader thread has set the list. An empty list stops lock_sevice and
	 * deletes the file. Otherwise the file is overwritten, not appended, and the service is
	 * started if the flag is false. On an IOException the list stays only in memory.
	 */
	public void on_save_changes() {
		if (locked_packages==null) {
			return;
		}
		if (locked_packages.isEmpty()) {
			Intent intent=new Intent(this,lock_sevice.class);
			stopService(intent);
			serialized_package_namesFile.delete();
		}else {
			try {
				FileOutputStream fileOutputStream=new FileOutputStream(serialized_package_namesFile,false);
				BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(fileOutputStream);
				ObjectOutputStream objectOutputStream=new ObjectOutputStream(bufferedOutputStream);
				objectOutputStream.writeObject(locked_packages);
				objectOutputStream.flush();
				objectOutputStream.close();
				if (service_is_running==false) {
					Intent intent=new Intent(this,lock_sevice.class);
					startService(intent);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	public void on_locked_apps_button(View view) {
		Intent intent=new Intent(this,show_locked_apps.class);
		startActivity(intent);
	}
	/**
	 * If the ad has not finished loading, nothing is shown and leaving goes ahead normally.
	 */
	public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	      interstitial.show();
	    }
	  }

	@Override
	public void onBackPressed() {
		displayInterstitial();
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
		// Runs on every pause, so changes made in the list are saved before the user leaves this
		// screen.
		on_save_changes();
		super.onPause();
	}
	public void on_exit(View view) {
		displayInterstitial();
		finish();
	}
	
}
