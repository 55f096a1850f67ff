/*
 * Turns a list of package names into rows showing each app's icon and label, both read from
 * PackageManager when the row is drawn.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class locked_apps_adapter extends ArrayAdapter<String> {
    List<String> locked_packages_names_List;
    Context context;
    int list_resource;
    PackageManager packageManager;

    public locked_apps_adapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        locked_packages_names_List = objects;
        this.context =context;
        list_resource = resource;
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so no state carries
        // between rows.
        View rowView = inflater.inflate(list_resource, parent, false);

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(locked_packages_names_List.get(position),0);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
            TextView textView = (TextView) rowView.findViewById(R.id.textView1);
            imageView.setImageDrawable(applicationInfo.loadIcon(packageManager));
            textView.setText(applicationInfo.loadLabel(packageManager).toString());
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is no longer installed still yields a row, with the layout's default
            // image and text.
            e.printStackTrace();
        }
        return rowView;
    }
}
