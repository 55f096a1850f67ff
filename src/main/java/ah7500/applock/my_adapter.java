/*
 * Shows installed apps as rows with icon, label and a checkbox, and marks an app as locked when
 * its package name is in the static MainActivity.locked_packages collection. Each row is built
 * fresh, so its checked state and lock marker come only from that collection at draw time.
 */
package ah7500.applock;

import torrotra.applocker2.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class my_adapter extends ArrayAdapter<String> {
    List<String> installed_apps_package_namesList;
    Context context;
    int resource;
    PackageManager packageManager;


    public my_adapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        installed_apps_package_namesList = objects;
        this.context = context;
        this.resource = resource;
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No view recycling: a reused row could otherwise keep another app's ticked box, since the
        // box is only ever set to true here.
        View rowView = inflater.inflate(resource, parent, false);

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(installed_apps_package_namesList.get(position), 0);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
            imageView.setImageDrawable(applicationInfo.loadIcon(packageManager));

            TextView textView = (TextView) rowView.findViewById(R.id.textView1);
            textView.setText(applicationInfo.loadLabel(packageManager).toString());

            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox1);
            //check boxes of locked apps
            if (MainActivity.locked_packages.contains(installed_apps_package_namesList.get(position))) {
                checkBox.setChecked(true);

                //locked visual indicator
                rowView.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            // Any failure, including an unknown package or a null locked_packages, is logged and
            // the partly filled row is still returned.
            e.printStackTrace();
        }


        return rowView;
    }
}
