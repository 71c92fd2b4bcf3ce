/*
 * Rebuilds a row of buttons on every showPath call, one per ancestor of the given folder, root
 * first. setNavigationBar must come before showPath, since each button takes its background from
 * the bar and reports taps to it.
 */
package breadcrumbs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.LinkedList;

import my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar;

/**
 * One button per folder from "/" down to the directory shown; a tap moves the path bar to that
 * folder.
 */
public class BreadcrumbView extends LinearLayout
{
	private PathBar bar = null;

	public BreadcrumbView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setNavigationBar(PathBar bar)
	{
		this.bar = bar;
	}

	public void showPath(File dir)
	{
		removeAllViews();

		// Walking getParentFile up to null and adding at the front puts the root first:
		// /sdcard/Download gives /, /sdcard, /sdcard/Download. A relative path stops at its first
		// segment instead.
		LinkedList<File> folders = new LinkedList<File>();
		for (File folder = dir; folder != null; folder = folder.getParentFile())
		{
			folders.addFirst(folder);
		}

		for (final File folder : folders)
		{
			Button button = new Button(getContext());
			// The root has an empty name.
			String name = folder.getName();
			button.setText(name.length() == 0 ? "/" : name);
			button.setAllCaps(false);
			button.setBackground(bar.getItemBackground());
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					bar.navigateTo(folder);
				}
			});
			addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}
}
