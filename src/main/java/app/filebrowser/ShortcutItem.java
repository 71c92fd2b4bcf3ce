/*
 * Provides a fixed catalog of shortcut entries, each a title and a drawable id. The static block
 * fills ITEMS once, in the order Files, Photos, Videos, Music, Documents, Zip Files, Apps. The
 * private constructor means no other instances are created outside this class.
 */
package app.filebrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

public class ShortcutItem implements Serializable {
	public static final List<ShortcutItem> ITEMS = new ArrayList<ShortcutItem>();
	static {
		ITEMS.add(new ShortcutItem("Files", R.drawable.directory_icon));
		ITEMS.add(new ShortcutItem("Photos", R.drawable.pictures));
		ITEMS.add(new ShortcutItem("Videos", R.drawable.video));
		ITEMS.add(new ShortcutItem("Music", R.drawable.music));
		ITEMS.add(new ShortcutItem("Documents", R.drawable.docu));
		ITEMS.add(new ShortcutItem("Zip Files", R.drawable.zip));
		ITEMS.add(new ShortcutItem("Apps", R.drawable.apps));
	}
	private String title;
	private int iconId;
	/**
	 * Every item starts visible and clickable, and nothing in this class changes either flag
	 * afterwards.
	 */
	private boolean visible;
	private boolean clickable;
	private int type;
	private ShortcutItem(String title, int iconId){
		this.visible = true;
		this.clickable = true;
		this.title = title;
		this.iconId = iconId;
	}
	public int getIconId() {
		return iconId;
	}
	public String getTitle() {
		return title;
	}
	public boolean isClickable() {
		return this.clickable;
	}
	public boolean isVisible() {
		return this.visible;
	}
	@Override
	public String toString() {
		return "ShortcutObject [title=" + title + ", iconId="
				+ iconId + ", isVisible=" + visible + ", isClickable=" + clickable + ", type=" + type + "]";
	}


}
