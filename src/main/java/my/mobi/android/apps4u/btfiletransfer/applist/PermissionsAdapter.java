/*
 * Lists the permission groups a package asks for, one row per group showing its label and the
 * platform's description. The constructor does every PackageManager lookup once and fills
 * groupDescriptions. getCount, getItem and getView only read that map afterwards, so the rows stay
 * fixed while the adapter lives. If the package cannot be found or requests no permissions, the
 * adapter has no rows.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.mobi.android.apps4u.btfiletransfer.R;

class PermissionsAdapter extends BaseAdapter {

    /**
     * Maps platform group names to short labels used as row titles; a group missing here keeps its
     * full name as the title.
     */
    private static final Map<String, String> groupLabels = new HashMap<String, String>();
    /**
     * Keyed by row title, so all permissions that report the same group collapse into one row,
     * with the description written last.
     */
    private final Map<String, String> groupDescriptions = new HashMap<String, String>();
    private LayoutInflater inflater;


    static {
        groupLabels.put("android.permission-group.LOCATION", "LOCATION");
        groupLabels.put("android.permission-group.STORAGE", "STORAGE");
        groupLabels.put("android.permission-group.CALENDAR", "CALENDAR");
        groupLabels.put("android.permission-group.CAMERA", "CAMERA");
        groupLabels.put("android.permission-group.CONTACTS", "CONTACTS");
        groupLabels.put("android.permission-group.PHONE", "PHONE");
        groupLabels.put("android.permission-group.SMS", "SMS");
        groupLabels.put("android.permission-group.STORAGE", "STORAGE");
        groupLabels.put("android.permission-group.MICROPHONE", "MICROPHONE");

    }

    /**
     * GET_PERMISSIONS is what fills requestedPermissions. Any failure in this lookup is logged and
     * leaves packageInfo null, giving an empty adapter.
     */
    public PermissionsAdapter(Context context, PackageManager packageManager, String packageName) {
        this.inflater = LayoutInflater.from(context);
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (packageInfo != null) {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                if (requestedPermissions.length > 0) {
                    for (String permission : requestedPermissions) {
                        try {
                            // A permission with no group is skipped. A permission unknown on this
                            // device throws NameNotFoundException, which is logged, and the loop
                            // moves on to the next one.
                            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission,
                                    PackageManager.GET_META_DATA);
                            if (permissionInfo != null && permissionInfo.group != null) {

                                final PermissionGroupInfo permissionGroupInfo = packageManager.getPermissionGroupInfo(
                                        permissionInfo.group, PackageManager.GET_META_DATA);
                                if (permissionGroupInfo != null) {
                                    // A known group is stored under its short label. Any other
                                    // group is stored under its full name, and only when it has a
                                    // description.
                                    if (groupLabels.containsKey(permissionGroupInfo.name)) {
                                        groupDescriptions.put(groupLabels.get(permissionGroupInfo.name),
                                                permissionGroupInfo.loadDescription(packageManager).toString());
                                    } else {
                                        CharSequence groupDescription = permissionGroupInfo
                                                .loadDescription(packageManager);
                                        if (groupDescription != null) {
                                            groupDescriptions.put(permissionGroupInfo.name,
                                                    groupDescription.toString());
                                        }

                                    }
                                }

                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                            ex.printStackTrace();
                        }

                    }
                }

            }
        }

    }

    /**
     * Copies the entries into an array on each call, in the map's iteration order. This order
     * matches getView because the map is not changed after the constructor. An out-of-range
     * position makes the array-backed list throw an ArrayIndexOutOfBoundsException, a subclass of
     * IndexOutOfBoundsException, so null is returned.
     */
    @Override
    public Object getItem(int position) {
        try {
            Map.Entry<String, String>[] mapArray = new Map.Entry[groupDescriptions.size()];
            groupDescriptions.entrySet().toArray(mapArray);
            List<Map.Entry<String, String>> asList = Arrays.asList(mapArray);
            return asList.get(position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which is enough because the rows never change.
        return position;
    }

    /**
     * A recycled convertView brings its ViewHolder in the tag, so the two TextViews are looked up
     * only once per inflated row. The row shows the entry's key as the label and its value as the
     * description.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.permission_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.permission_group);
            holder.description = (TextView) convertView.findViewById(R.id.permission_group_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map.Entry<String, String>[] mapArray = new Map.Entry[groupDescriptions.size()];
        groupDescriptions.entrySet().toArray(mapArray);
        List<Map.Entry<String, String>> asList = Arrays.asList(mapArray);
        Map.Entry<String, String> entry = asList.get(position);
        holder.label.setText(entry.getKey());
        holder.description.setText(entry.getValue());
        return convertView;
    }

    @Override
    public int getCount() {
        return groupDescriptions.size();
    }

    /**
     * Caches a row's two TextViews in the row's tag so getView can skip findViewById when reusing
     * it.
     */
    static class ViewHolder {
        TextView label;
        TextView description;
    }
}
