/*
 * Plain holder for the icon, text views and check box of one app row.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AppRowViews
{
	ImageView icon;
	TextView nameView;
	TextView infoView;
	TextView versionView;
	CheckBox checkBox;
}
