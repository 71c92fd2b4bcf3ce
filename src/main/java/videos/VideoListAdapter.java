/*
 * Binds video entries to list rows, showing name, formatted size, last-modified date, a thumbnail
 * and a checkbox. The checkbox state is stored in each entry's selected flag, so it survives row
 * recycling. The filter methods rebuild the visible item list from the full list by path
 * substring, and the caller must then notify the adapter to redraw.
 */
package videos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import app.filebrowser.FileUtils;
import app.filebrowser.ThumbnailLoader;

import app.search.FileSelection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

import app.model.TransferEntry;

/**
 * Adapter for listing Video items found in the filesystem with selection and custom list item layout
 *
 */
class VideoListAdapter extends FileSelection {			
	
	VideoListAdapter(Activity activity, ThumbnailLoader loader, List<TransferEntry> items, int sortingMode) {
		super(activity, loader, items, sortingMode);
		// Thumbnails are requested at the size of the list_item_image resource; the sorting mode
		// only orders the list.
		this.iconSize = activity.getResources().getInteger(R.integer.list_item_image);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder2 holder = null;
		// Rows are recycled: a new row caches its child views in a holder stored as the view's
		// tag, and a reused row fetches that holder instead of searching again.
		if(view == null) {
			view = inflater.inflate(R.layout.list_videos, parent, false);
			holder = new ViewHolder2();
			holder.icon = (ImageView) view.findViewById(R.id.video_icon);
			holder.name = (TextView) view.findViewById(R.id.video_name);
			holder.size = (TextView) view.findViewById(R.id.video_size);			
			holder.lastModified = (TextView) view.findViewById(R.id.video_lastmodified);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder2) view.getTag();
		}
		
		final TransferEntry item = this.getItem(position);
		
		if(item == null) {
			return view;
		}
		
		final TableRow row = (TableRow) view.findViewById(R.id.item_row_layout);
		// A new listener replaces the one left from the row's previous item before setChecked runs
		// below; otherwise restoring the checkbox would write into the old item's selected flag.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		    {
				if (isChecked) 
				{					 			
					 item.selected = true;
					 row.setBackgroundResource(R.color.color_list_item_selected);					 
					
				} else {			
					row.setBackgroundResource(0);
					item.selected = false;
				}
		    }
		});

		String name = item.getName();	
		holder.name.setText(name);
		// A placeholder picture is shown first, and the thumbnail loader is then asked to load the
		// real image into the same view.
		final Bitmap bm = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_action_picture);
		
		holder.icon.setImageBitmap(bm);
		holder.size.setText(FileUtils.formatSize(item.getSize()));
		Date date = new Date(item.file.lastModified());		
		holder.lastModified.setText(dateFormat.format(date));
		holder.icon.setTag(item.getPath());
		
        // load thumbnail Bitmap into the icon view
		this.thumbnailLoader.load(item.file, true, holder.icon, iconSize, false, activity);		
		
		
		// Both branches are needed because a recycled row may still show another item's highlight
		// and check mark.
		if(item.selected) { // restore selection state
			row.setBackgroundResource(R.color.color_list_item_selected);
			holder.checkBox.setChecked(true);			
		} else {
			row.setBackgroundResource(0);	
			holder.checkBox.setChecked(false);
		}
			
		return view;
	}
	
	/**
	 * Trims the items in the initial list of Videos to show only those from Camera
	 */
	public void showCameraOnly() {
		List<TransferEntry> items = new ArrayList<TransferEntry>();
		
		// Matching is a case-sensitive substring search over the full path, so
		// /storage/emulated/0/DCIM/Camera/clip.mp4 matches but a folder named dcim does not.
		for(TransferEntry entry : allItems) {
			if(entry.getPath().contains("/DCIM")) {
				items.add(entry);
			}
		}		
		this.items.clear();
		this.items = items;		
	}
	
	/**
	 * Trims the items in the initial list of Videos to show only downloaded files
	 */
	public void showDownloadedOnly() {		
		List<TransferEntry> items = new ArrayList<TransferEntry>();
		
		for(TransferEntry entry : allItems) {
			String path = entry.getPath();
			// Both capitalizations of the download folder are checked because contains is
			// case-sensitive; a path such as /sdcard/Downloads/a.mp4 also matches through the
			// /Download substring.
			if(path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
				items.add(entry);
			}
		}		
		this.items.clear();
		this.items = items;		
	}
}
