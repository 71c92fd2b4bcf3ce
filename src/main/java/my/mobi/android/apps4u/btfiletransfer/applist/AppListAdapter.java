/*
 * Backs a checkable list of installed applications, one row per app showing its name, version, a
 * System or Downloaded label and an icon. It keeps two lists of the same AppEntry objects:
 * allItems, built once in the constructor, and visibleItems, which the rows, the count and the
 * selection read. The user/system views, restoreAll and the name filter each rebuild visibleItems
 * from allItems, so a selection made on an entry survives a change of view. Only reverseOrder and
 * the filter results notify the list themselves; the other methods leave notifying to the caller.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.filelist.AppEntry;
import app.filelist.AppStateStore;
import app.filelist.ImageLoader;
import my.mobi.android.apps4u.btfiletransfer.R;

class AppListAdapter extends ArrayAdapter<AppEntry> {
	/**
	 * Only selectAll and deselectAll set this; ticking single check boxes leaves it as it was.
	 */
	boolean allSelected = false;
    private final Context context;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    private final ImageLoader imageLoader;
    private final Object lock = new Object();
    private List<AppEntry> visibleItems = new ArrayList<>();
    private List<AppEntry> allItems = new ArrayList<>();
    AppListAdapter(Context context, PackageManager packageManager,
    		List<ApplicationInfo> applicationInfos,AppStateStore stateStore,boolean descending,ImageLoader imageLoader){
    	super(context, 0);
    	this.context = context;
    	inflater = LayoutInflater.from(context);
    	this.packageManager = packageManager;
    	this.imageLoader = imageLoader;
    	// This sorts the caller's list in place by display label, and reverses it when
    	// descending.
    	Collections.sort(applicationInfos, new ApplicationInfo.DisplayNameComparator(
    					packageManager));
    	if(descending)
    		Collections.reverse(applicationInfos);    	
		// Each entry goes into both lists, so the two lists share entry objects and their selected
		// flags.
		for(ApplicationInfo applicationInfo:applicationInfos){
			AppEntry entry = new AppEntry(applicationInfo, stateStore);
			visibleItems.add(entry);
			allItems.add(entry);
		}
		// This also fills ArrayAdapter's own list, but the count and item lookup are overridden to
		// read visibleItems.
		addAll(visibleItems);
    }
    
    @Override
    public void clear(){
    	if(visibleItems != null)
    		visibleItems.clear();
    }
    
    @Override
    public AppEntry getItem(int i){
    	// An index out of range prints the stack trace and returns null instead of throwing.
    	try {
			return visibleItems.get(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * This reads visibleItems, so entries selected earlier but hidden by the current view or
     * filter are left out.
     */
    public List<AppEntry> getSelectedItems(){
    	List<AppEntry> entries = new ArrayList<>();
    	for(AppEntry entry:visibleItems)
    		if(entry.selected)
    			entries.add(entry);
    	return entries;
    }
    
    @Override
	public View getView(int position, View itemView, ViewGroup parent) {
		final AppRowViews rowViews;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.list_apps, parent, false);
			rowViews = new AppRowViews();
			rowViews.icon = (ImageView) itemView.findViewById(R.id.icon);
			rowViews.nameView = (TextView) itemView.findViewById(R.id.appname);
			rowViews.infoView = (TextView) itemView.findViewById(R.id.apptype);
			rowViews.versionView = (TextView) itemView
					.findViewById(R.id.appversion);
			rowViews.checkBox = (CheckBox) itemView
					.findViewById(R.id.checkbox);
			itemView.setTag(rowViews);
		} else {
			rowViews = (AppRowViews) itemView.getTag();
		}
		final RelativeLayout row = (RelativeLayout) itemView.findViewById(R.id.item_row_layout);
		try {
			final AppEntry entry = visibleItems.get(position);
			if (entry != null && entry.info != null) {
				// The listener is attached before setChecked below. On a recycled row, setting the
				// check state while the old listener was still attached would change the previous
				// app's entry instead of this one.
				rowViews.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									entry.selected = true;
									row.setBackgroundResource(R.color.color_list_item_selected);
								} else {
									row.setBackgroundResource(0);
									entry.selected = false;
								}
							}
						});
				if (entry.selected) {
					row.setBackgroundResource(R.color.color_list_item_selected);
					rowViews.checkBox.setChecked(true);
				} else {
					row.setBackgroundResource(0);
					rowViews.checkBox.setChecked(false);
				}
				try {
					// The placeholder is set first, so a recycled row shows it instead of the
					// previous app's icon until the loader supplies one.
					rowViews.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.apk));
					// A failed lookup, such as an uninstalled package, skips the rest of this
					// row's text and icon and leaves whatever the recycled view held.
					PackageInfo packageInfo = packageManager.getPackageInfo(
							entry.info.packageName,
							PackageManager.GET_ACTIVITIES);
					rowViews.versionView.setText(packageInfo.versionName);
					rowViews.nameView.setText(entry.getLabel(packageManager));
					if(isSystemApp(entry.info))
						rowViews.infoView.setText("System");
					else
						rowViews.infoView.setText("Downloaded");
					rowViews.icon.setTag(entry.info.packageName);
					this.imageLoader.display(entry, rowViews.icon, 48, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemView;
	}
    
    /**
     * If allItems is empty, visibleItems stays unchanged; the same holds for the two view methods
     * below.
     */
    public void restoreAll(){
        if (allItems.size() > 0) {
            visibleItems.clear();
            visibleItems.addAll(allItems);
        }
    }
    
    public void selectAll(){
    	for(AppEntry item:visibleItems)
    		item.selected = true;
    	allSelected = true;
    }
    public void deselectAll(){
    	for(AppEntry item:visibleItems)
    		item.selected = false;
    	allSelected = false;
    }
    
    public void showUserApps(){
    	if(allItems.size() > 0){
    		visibleItems.clear();
    		for(AppEntry entry : allItems){
    			if(!isSystemApp(entry.info))
    				visibleItems.add(entry);
    		}
    	}
    }
    
    public void showSystemApps(){
    	if(allItems.size() > 0){
    		visibleItems.clear();
    		for(AppEntry entry : allItems){
    			if(isSystemApp(entry.info))
    				visibleItems.add(entry);
    		}
    	}
    }
    
    public void reverseOrder(){
    	Collections.reverse(visibleItems);
    	notifyDataSetChanged();
    }
    
    /**
     * This is true when the FLAG_SYSTEM bit is set in flags. For example, flags holding
     * FLAG_SYSTEM give the "System" label; any other value gives "Downloaded".
     */
    private boolean isSystemApp(ApplicationInfo itemInfo) {
        return (itemInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public int getCount(){ 
    	return visibleItems.size(); 
    }

    @Override
    public long getItemId(int position) { 
    	return position; 
    }
    @Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// This replaces visibleItems with the filtered list; restoreAll later refills that
				// same list from allItems.
				visibleItems = (List<AppEntry>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					// When nothing matches, the data set is invalidated rather than just marked as
					// changed.
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The match is a case-insensitive prefix test on the app label. For example, the
				// query "Ca" becomes "ca" and keeps "Calculator" and "Camera" but not "Google
				// Camera".
				String prefixString = constraint.toString().toLowerCase();
				if (allItems == null) {

						synchronized (lock) {
							allItems = new ArrayList<AppEntry>(visibleItems);
						}
				}
				final List<AppEntry> values;
				// Filter runs this method on a worker thread, so the full list is copied under the
				// lock and the loop reads only the copy.
				synchronized (lock) {
					values = new ArrayList<AppEntry>(allItems);
				}

				final int count = values.size();
				final List<AppEntry> newValues = new ArrayList<AppEntry>();

				// This filters allItems, not visibleItems, so a user or system view chosen earlier
				// does not limit the result.
				for (int i = 0; i < count; i++) {
					final AppEntry value = values.get(i);
					final String valueText = value.getLabel(packageManager).toLowerCase();

					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
				return results;
			}
		};
		return filter;
	}
}
