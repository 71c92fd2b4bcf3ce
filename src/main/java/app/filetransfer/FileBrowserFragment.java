/*
 * Shows one folder's entries in a list and runs file actions on them. Folder loads go through
 * RefreshFilesTask, which installs a new FileListAdapter through the VisibleHost methods at the
 * end of this class. Each tap into a folder pushes the current scroll position onto
 * FileBrowserActivity.selectedItems, and browseBack pops it. Copy fills the shared
 * MainActivity.items list, which the paste actions in both menus read. For a hidden card
 * (memCard), onViewCreated asks for volume access, onActivityResult keeps the granted tree URI,
 * and getPersistedUri reads it back for new-folder and delete.
 */
package app.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import androidx.documentfile.provider.DocumentFile;
import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import app.filebrowser.FileItem;
import app.filebrowser.FileUtils;
import app.filebrowser.PropertiesDialog;
import app.filebrowser.ShareHelper;
import app.filebrowser.SortDialog;
import app.filelist.AppStateStore;
import org.apache.commons.io.FilenameUtils;
import app.model.TransferEntry;
import app.gallery.GalleryHolder;
import app.gallery.GalleryItem;
import app.search.FileSelection;
import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.MainActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.filepicker.FilePickerActivity;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryActivity;

public class FileBrowserFragment extends ListFragment implements VisibleHost {

	/**
	 * Set in onAttach and cleared in onDetach; RefreshFilesTask reads it through getHostActivity,
	 * so a load that finishes after detach sees null and skips the list update.
	 */
	private Activity activity;
	/**
	 * Holds only the latest folder load, so onDestroy can cancel at most that one.
	 */
	private RefreshFilesTask loadTask;
	private CopyFilesTask pasteTask;
	/**
	 * The host activity when it implements NameHolder; it holds the current folder path, and
	 * new-folder, paste, compress and extract use that path as their target.
	 */
	private NameHolder pathListener;
	/**
	 * Set in onCreate and cleared the first time onPrepareOptionsMenu checks the "all" filter, so
	 * later menu rebuilds keep whatever filter the user picked.
	 */
	private boolean firstLoad;
	/**
	 * Read from the "memCard" argument in onViewCreated; null means browsing starts at the
	 * external storage root.
	 */
	private FileItem memCard; 
 	/**
 	 * Loaded from the "delete_confirmation" preference; when true, deletes go through
 	 * FileUtils.confirmDelete before DeleteTask runs.
 	 */
 	private boolean confirmDelete = false;

	/**
	 * Returns a tree URI only when memCard is hidden and has a label and the app holds exactly one
	 * persisted permission; with zero or several grants it returns null.
	 */
	private Uri getPersistedUri()
	{
		Uri persitedUri=null; 
		
		if(memCard != null && memCard.getHidden() && memCard.getLabel() != null)
		{
			List<UriPermission> uriPermissions = activity.getContentResolver().getPersistedUriPermissions();
			if(uriPermissions != null && uriPermissions.size() == 1)
			{
				persitedUri = uriPermissions.get(0).getUri();
			}
		}
		return persitedUri;
	} 
	
	/**
	 * With no memCard the dialog gets hidden false, a null label and a null URI.
	 */
	private void showNewFolderDialog() {
		String label = null;
		boolean hidden  = false;
		if(memCard != null)
		{
			hidden = memCard.getHidden();
			label = memCard.getLabel();
		}
		Uri persistedUri = getPersistedUri();
		NewFileDialog dialog = new NewFileDialog(this, pathListener.getName(), persistedUri, hidden, label);
		dialog.buildDialog().show();

	}

	/**
	 * The dialog works on the live adapter and the app's current mode.
	 */
	private void showSortDialog() {
		FileListAdapter adapter = (FileListAdapter) getListAdapter();
		BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
		SortDialog dialog = new SortDialog(getActivity(), adapter,app.getMode());
		dialog.buildSortDialog().show();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		FileSelection adapter = (FileListAdapter) getListAdapter();
		TransferEntry f = adapter.getItem(position);
		if (f != null && f.isDirectory()) {
			// Push the first visible row before descending, so browseBack can restore it for this
			// folder.
			FileBrowserActivity.selectedItems.add((short) getListView()
					.getFirstVisiblePosition());

			String nextDir = f.getPath();
			// A tap on "/storage/emulated" itself opens its "0" subfolder, e.g. /storage/emulated
			// becomes /storage/emulated/0.
			if(nextDir.equalsIgnoreCase("/storage/emulated"))
				nextDir += "/0";
			// The listener gets a trailing slash, while the load task gets the path without one.
			pathListener.setName(nextDir + "/");

			BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
			boolean showHidden = getArguments().getBoolean("show_hidden");
			loadTask = new RefreshFilesTask(app.getMode(),this, nextDir, app.getThumbnailLoader(), showHidden, 0);
			loadTask.execute(AppStateStore.ALL);

			return;
		} else if (f != null && f.isFile()) {

			String name = f.file.getName();

			// The match is case-sensitive per form, so "app.apk" and "app.APK" install, but
			// "app.Apk" goes to the open-with dialog.
			if (name.endsWith(".apk") || name.endsWith(".APK")) {
				FileUtils.installApk(getActivity(), f.file);
				return;
			}
			else if(FileUtils.isImage(f.getName()))
			{
				
				GalleryHolder.getInstance().clear();
				Intent intent = new Intent(getActivity(), GalleryActivity.class);
				List<TransferEntry> images = adapter.getImages();
				List<GalleryItem> gItems = new ArrayList<GalleryItem>();
				for (TransferEntry e:images){
					gItems.add(new GalleryItem("file://"+e.getPath(),e.getName()));
				}
				GalleryHolder.getInstance().setItems(gItems);
				intent.putExtra("PATH_TYPE", "local");
				// Index of the tapped image in the image list; -1 falls back to the first image.
				int pos = images.indexOf(f);
				if(pos >= 0)
				intent.putExtra("FILE_POSITION", pos);
				else
					intent.putExtra("FILE_POSITION", 0);
				// Request code 200 routes the gallery's reply to the delete branch of
				// onActivityResult.
				startActivityForResult(intent, 200);
			}
			else
				FileUtils.showOpenWithDialog(getActivity(), f);
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// keep the access to the volume granted by the storage access intent
		if(requestCode == 20 && resultCode == Activity.RESULT_OK)
		{
			// Request code 20 is the volume access intent started in onViewCreated. Any failure,
			// such as null data, is only logged; getPersistedUri then finds no grant, and deletes
			// fall back to DeleteTask.
			try {
				 
         	    Uri fullTreeUri = data.getData();
         	  
         	   getActivity().getContentResolver().takePersistableUriPermission(fullTreeUri,Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         	  
         	} catch (Exception e) {
         	    e.printStackTrace();
         	}			
		}
		
		// Request code 0 is the Move picker started from the context menu; the destination folder
		// arrives as the data URI and the source comes from the result's FILE_PATH extra, and
		// nothing moves unless both are present.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Uri destUri = data.getData();
			String sourcePath = data
					.getStringExtra("nononsense.intent.FILE_PATH");
			if(destUri != null && destUri.getPath() != null && sourcePath != null)
			{
			String fullPath = destUri.getPath();
			String decodedPath = fullPath;
			// On emulated storage a picker path such as "/external/Download" becomes the real
			// storage root plus "/Download".
			if(Environment.isExternalStorageEmulated ( )&& fullPath.startsWith("/external/"))
			{
				decodedPath = fullPath.replace("/external", Environment.getExternalStorageDirectory().getPath());
			}
			
			List<TransferEntry> selectedItems = new ArrayList<TransferEntry>();
			TransferEntry entry = new TransferEntry(new File(sourcePath), false);
			selectedItems.add(entry);
			// A one-entry list is copied into the decoded destination; the message shows the
			// undecoded URI path.
			new CopyFilesTask("File Moved to " + destUri.getPath(), true, this, new File(decodedPath),selectedItems, false).execute();
				
			}
			
		}
		else if(requestCode == 200 && resultCode == 20)
		{
			if(data == null)
				return;
			ArrayList<String> itemsToDelete = data.getStringArrayListExtra("FILES_TO_DELETE");
			if(itemsToDelete != null && itemsToDelete.size() > 0)
			{
				List<TransferEntry> files = new ArrayList<TransferEntry>();
				for(String path : itemsToDelete)
				{
					// strip the "file://" prefix
					String filePath = path.substring(7);
					TransferEntry ef = new  TransferEntry(new File(filePath), false); 
					files.add(ef);
				}		
				// These deletions run directly, without checking confirmDelete.
				new DeleteTask(this, files).execute();
			}
			
		}

	}

	@Override
	public void onAttach(Context activity) {

		super.onAttach(activity);
		// A context that is not an Activity or a NameHolder leaves the matching field null.
		if (activity instanceof Activity)
			this.activity = (Activity) activity;
		if (activity instanceof NameHolder) {
			pathListener = (NameHolder) activity;
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		FileListAdapter adapter = (FileListAdapter) getListAdapter();

		final TransferEntry entry = adapter.getItem(info.position);
		// Send and Share announce the type that the file extension gives, as Open With does; an
		// unknown extension, or a folder's mixed files, go as any type.
		String type = FileUtils.getMimeType(entry.getName());

		List<TransferEntry> selectedItems;

		switch (item.getItemId()) {

		// Send via Bluetooth: a file goes alone with its extension-based type.
		case 1:

			if (entry.isFile()) {
				FileUtils.shareFileViaBluetooth(getActivity(), entry.file, type);

			}
			else
			{
				// Folders are walked on a worker thread with an accept-all filter, and only
				// regular files are kept; the batches are then handed to FileUtils from that
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {

					FilenameFilter filter = new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String filename) {
							return true;
						}
					};							
					List<File> folderFiles = FileUtils.listFilesRecursive(entry.file, true,  filter,false);
					List<TransferEntry> files = new ArrayList<TransferEntry>();
				
					for (File file : folderFiles) {
						
						if (file.isFile())
						{
							files.add(new TransferEntry(file, false));						
			
						}
					}
					
					if (files.size() > 0) 
					{
						FileUtils.shareFilesInBatches(getActivity(), files, "*/*");
					}
					else
					{
						// The fragment may have detached during the walk, so the toast is skipped
						// when there is no activity.
						if(getActivity() == null)
							return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								Toast.makeText(getActivity(), "No file exist in this folder", Toast.LENGTH_LONG).show();
								
							}
						});
					}
													
					}
				}).start();
			}
			return true;
		case 2:
			if (entry.isFile()) {
				ShareHelper shareHelper = new ShareHelper(getActivity());
				shareHelper.shareFile(entry.file, type, "Content");

			}
			else
			{
				// Share: a folder's files go out in one ACTION_SEND_MULTIPLE intent, with a
				// content URI for each file built by FileUtils.getShareUri.
				new Thread(new Runnable() {

					@Override
					public void run() {

					FilenameFilter filter = new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String filename) {
							return true;
						}
					};							
					List<File> folderFiles = FileUtils.listFilesRecursive(entry.file, true,  filter,false);
					List<TransferEntry> files = new ArrayList<TransferEntry>();
				
					for (File file : folderFiles) {
						
						if (file.isFile())
						{
							files.add(new TransferEntry(file, false));						
			
						}
					}
					
					if (files.size() > 0) 
					{
						final Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Here are some files.");

						shareIntent.setType("*/*");

						ArrayList<Uri> uris = new ArrayList<Uri>();
						for (TransferEntry file : files) {
							
							if (file.file.isFile())
							{
								uris.add(FileUtils.getShareUri(getActivity(), file.file));

							}
						}

						shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
								uris);

						startActivity(shareIntent);						
					}
					else
					{
						if(getActivity() == null)
							return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								Toast.makeText(getActivity(), "No file exist in this folder", Toast.LENGTH_LONG).show();
								
							}
						});
					}
													
					}
				}).start();
			}
			return true;
		// Delete a single entry. A hidden card with a label takes the document-tree path below;
		// everything else uses DeleteTask.
		case 3:
			selectedItems = new ArrayList<TransferEntry>();
			selectedItems.add(entry);
			FileItem card = memCard;
			// on a hidden card the entry is removed through the granted document tree
			if (card != null && card.getHidden() && card.getLabel() != null) {
				Uri uri = getPersistedUri();
				
				// Both branches yield the parent folder in Unix separators. For example, entry
				// /storage/X/Music/song.mp3 with label "X" gives "/storage/X/Music", then
				// "X/Music", then "Music", so the tree walk below finds "Music" and then
				// "song.mp3".
				String path = entry.isDirectory()? FilenameUtils.separatorsToUnix(FilenameUtils.getFullPathNoEndSeparator(entry.file.getAbsolutePath())):entry.file.getParent();
				String label = card.getLabel();
				int index = path.indexOf(label);
				// When the label is not in the path or no grant is held, deletion falls back to
				// the same DeleteTask flow as a visible card.
				if(index == -1 || uri == null)
				{
					final  DeleteTask deleteTask = new DeleteTask(this, selectedItems);
					if (confirmDelete) {
						FileUtils.confirmDelete(getActivity(), null,
								deleteTask);
					} else {
						deleteTask.execute();
					}					
					return true;
				}
				String newPath = path.substring(index, path.length()).replaceFirst(Pattern.quote(label +"/"), "");
				// For an entry at the card root, newPath stays "X" because there is no "X/" to
				// strip; the loop breaks on that segment, so the lookup starts at the tree root.
				String[] paths = TextUtils.split(newPath,"/"); 
				DocumentFile doc = DocumentFile.fromTreeUri(getActivity(), uri);	
				for(String sub : paths)
				{
					if(sub.equalsIgnoreCase(label))
					{
						break;
					}
					
					if(doc != null)
						doc = doc.findFile(sub);
				}
				// If any segment is missing, doc becomes null and nothing is deleted or reported.
				if(doc != null)
				{
					// The document is deleted through the granted tree, and its row removed once
					// that succeeds.
					doc = doc.findFile(FilenameUtils.getName(entry.file.getAbsolutePath()));
					if(doc != null && doc.delete())
					{
						getAdapter().removeItems(selectedItems);
					}
				}
			} else {
				final DeleteTask deleteTask = new DeleteTask(this, selectedItems);

				if (confirmDelete) {
					FileUtils.confirmDelete(getActivity(), null,
							deleteTask);
				} else {
					deleteTask.execute();
				}

			}
			return true;
		case 4:

			// The list position is passed so the dialog can update that row.
			new RenameDialogBuilder(this, info.position, entry,
					entry.file.getParentFile()).createDialog().show();
			return true;

		// Copy replaces the whole shared clipboard with this one entry.
		case 5:
			selectedItems = MainActivity.items;
			selectedItems.clear();
			selectedItems.add(entry);

			return true;
		// Move opens the folder picker with request code 0; onActivityResult performs the copy
		// once a folder is chosen.
		case 6:
			if (entry == null)
				return true;
			Intent intent = new Intent(getActivity(), FilePickerActivity.class);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
			intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
			intent.putExtra("nononsense.intent.MODE", AbstractFilePickerActivity.MODE_DIR);
			intent.putExtra("nononsense.intent.FILE_PATH", entry.getPath());
			intent.putExtra("nononsense.intent.FILE_NAME", entry.getName());
			intent.putExtra("nononsense.intent.DIALOG_TITLE", "Choose Destination");
			startActivityForResult(intent, 0);

			return true;
		case 7:

			// The clipboard is snapshotted into a new list before the paste task gets it.
			selectedItems = new ArrayList<TransferEntry>();
			List<TransferEntry> items = MainActivity.items;

			if (items.size() > 0) {
				selectedItems.addAll(items);

			}
			pasteTask = new CopyFilesTask("File Pasted Successfully", false,this,
					new File(entry.getPath()), selectedItems, false);
			pasteTask.execute();
			return true;

		// Images open through ACTION_VIEW with a content URI and a read grant; other files get the
		// open-with dialog.
		case 8:
			if (FileUtils.isImage(entry.getName())) {
				Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
				newIntent.setDataAndType(FileUtils.getShareUri(getActivity(),entry.file), "image/*");
				newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(newIntent, 200);	
			} else

				FileUtils.showOpenWithDialog(getActivity(), entry);
			return true;

		case 9:
			// The dialog starts with the entry's own name and its parent folder as the
			// destination.
			String archiveName = entry.getName();
			final List<File> files = new ArrayList<File>();
			files.add(entry.file);
			new ArchiveDialogBuilder(this, entry.file.getParentFile().getAbsolutePath(), archiveName, files)
					.createDialog().show();
			return true;
		case 10:
			// Archives extract into the folder currently shown.
			new ExtractTask(this, true, pathListener.getName()).execute(entry.file);
			return true;
		case 11:
			PropertiesDialog dialog = new PropertiesDialog(getActivity());
			dialog.showProperties(entry.getPath()).show();
			return true;
		default:
			return false;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		confirmDelete = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("delete_confirmation", false);
		firstLoad = true;

	}

	/**
	 * Each item id here matches a case in onContextItemSelected; the order counter keeps items in
	 * the order they are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		FileListAdapter adapter = (FileListAdapter) getListAdapter();

		TransferEntry f = adapter.getItem(info.position);

		int order = 0;

		menu.add(0, 1, order++, "Send Via Bluetooth");
		menu.add(0, 2, order++, "Share");
		menu.add(0, 3, order++, "Delete");
		menu.add(0, 4, order++, "Rename");
		menu.add(0, 5, order++, "Copy");
		menu.add(0, 6, order++, "Move");

		// Paste appears only on folders and shows the clipboard size, e.g. 3 entries gives
		// "Paste(3 item)".
		if (f.isDirectory()) {
			List<TransferEntry> items = MainActivity.items;
			if (items.size() > 0)
				menu.add(0, 7, order++, "Paste(" + items.size() + " item)");
			else
				menu.add(0, 6, order++, "Paste").setEnabled(false);
		}

		if (f.isFile())
			menu.add(0, 8, order++, "Open With...");
		// Compress and Extract exclude each other by a case-sensitive check for .zip, .tar and
		// .jar.
		if (!f.getName().endsWith(".zip") && !f.getName().endsWith(".tar")
				&& !f.getName().endsWith(".jar")) {

			menu.add(0, 9, order++, "Compress");

		}
		if (f.getName().endsWith(".zip") || f.getName().endsWith(".tar")
				|| f.getName().endsWith(".jar")) {
			menu.add(0, 10, order++, "Extract");
		}
		menu.add(0, 11, order++, "Properties");
	}

	@Override
	public void onDestroy() {

		// Cancelling makes the task's onPostExecute skip the list update.
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);
	
		// The shared clipboard is emptied whenever this fragment is destroyed.
		MainActivity.items.clear();
	 	super.onDestroy();

	}

	@Override
	public void onDetach() {

		// Dropping these references makes getHostActivity return null for loads still pending.
		super.onDetach();
		pathListener = null;
		activity = null;	
		memCard = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_new_folder:
			showNewFolderDialog();
			return true;
		case R.id.action_paste:

			// Pastes the clipboard into the current folder; an empty clipboard only shows a toast.
			List<TransferEntry> selectedItems = new ArrayList<TransferEntry>();
			List<TransferEntry> items = MainActivity.items;

			if (items.size() > 0) {
				selectedItems.addAll(items);

			}
			if (selectedItems.size() > 0) {
				pasteTask = new CopyFilesTask("File Pasted Successfully",false,
						this, new File(pathListener.getName()), selectedItems, true);
				pasteTask.execute();
			} else {
				Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG)
						.show();
			}
			return true;
		case R.id.action_copy:

			FileListAdapter adapter = (FileListAdapter) getListAdapter();

			if (adapter == null)
				return true;
			// The clipboard is cleared before the selection is checked, so copying with nothing
			// selected leaves it empty.
			items = MainActivity.items;
			items.clear();
			selectedItems = adapter.getSelectedItems();
			if (selectedItems != null && selectedItems.size() > 0) {

				items.addAll(selectedItems);

			} else {
				Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG)
						.show();
			}
			return true;
		case R.id.action_select:

			adapter = (FileListAdapter) getListAdapter();
			if (adapter == null)
				return true;
			// Toggles between all selected and none selected, with the checkbox icon following the
			// state.
			if (adapter.isAllSelected()) {
				item.setIcon(android.R.drawable.checkbox_off_background);
				item.setChecked(false);
				adapter.deselectAll();
			} else {
				item.setIcon(android.R.drawable.checkbox_on_background);
				item.setChecked(true);

				adapter.selectAll();
			}

			adapter.notifyDataSetChanged();

			return true;

		case R.id.action_sort_files:

			showSortDialog();

			return true;
		case R.id.action_delete:

			adapter = (FileListAdapter) getListAdapter();
			if (adapter == null)
				return true;
			selectedItems = adapter.getSelectedItems();
			if (selectedItems != null && selectedItems.size() > 0) {
				final DeleteTask deleteTask = new DeleteTask(this, selectedItems);

				if (confirmDelete) {
					FileUtils.confirmDelete(getActivity(), adapter,
							deleteTask);
				} else {
					deleteTask.execute();
				}
			} else {
				Toast.makeText(getActivity(), " No Files Selected", Toast.LENGTH_LONG)
						.show();
			}
			return true;

		case R.id.action_send_bluetooth:
			adapter = (FileListAdapter) getListAdapter();

			if (adapter == null)
				return true;
			// Folders are expanded on a worker thread; the ShareDialog is built back on the UI
			// thread only after the list is complete.
			final List<TransferEntry> files = new ArrayList<TransferEntry>();
			final List<TransferEntry> selected = adapter
					.getSelectedItems();
			if (selected != null && selected.size() > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						for (TransferEntry f : selected) {

							if (f.isDirectory()) {

								FilenameFilter filter = new FilenameFilter() {
									
									@Override
									public boolean accept(File dir, String filename) {
										return true;
									}
								};
								List<File> folderFiles = FileUtils.listFilesRecursive(f.file,true,  filter,false);
							
								for (File file : folderFiles) {
									
									if (file.isFile())
									{
										files.add(new TransferEntry(file, false));

									}
								}
							} else
								files.add(f);
						}
						
						if(getActivity() == null)
							return;
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShareDialog dialog = new ShareDialog(getActivity(),
										"*/*", files, "Files", "Files");
								dialog.buildDialog().show();
								
							}
						});
					}
				}).start();
			} else {
				Toast.makeText(getActivity(), " No Files Selected", Toast.LENGTH_LONG)
						.show();
			}

			return true;

		case R.id.action_compress:

			adapter = (FileListAdapter) getListAdapter();

			if (adapter == null)
				return true;
			selectedItems = adapter.getSelectedItems();
			if (selectedItems != null && selectedItems.size() > 0) {
				final List<File> filesToCompress = new ArrayList<File>();
				for (TransferEntry f : selectedItems) {
					filesToCompress.add(f.file);

				}
				// The archive goes into the current folder, and the name field starts empty.
				new ArchiveDialogBuilder(this, pathListener.getName(), "", filesToCompress)
						.createDialog().show();
			} else {
				Toast.makeText(getActivity(), "No Files Selected", Toast.LENGTH_LONG)
						.show();
			}
			return true;

		// The filter items restore the full list or narrow it in place on the current adapter.
		case R.id.all:
			item.setChecked(true);
			adapter = (FileListAdapter) getAdapter();
			if (adapter != null) {
				adapter.restoreItems();
				adapter.notifyDataSetChanged();
			}
			return true;
		case R.id.files:
			item.setChecked(true);
			adapter = (FileListAdapter) getAdapter();
			if (adapter != null) {
				adapter.filterSelected();
				adapter.notifyDataSetChanged();
			}
			return true;
		case R.id.folders:
			item.setChecked(true);
			adapter = (FileListAdapter) getAdapter();
			if (adapter != null) {
				adapter.filterDirectories();
				adapter.notifyDataSetChanged();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		MenuItem paste = menu.findItem(R.id.action_paste);
		// Paste is enabled exactly when the clipboard holds at least one entry.
		if (MainActivity.items.size() == 0)
			try {
				paste.setEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			paste.setEnabled(true);
		MenuItem filter = menu.findItem(R.id.action_filter);
		
		if (filter != null) {
			SubMenu subMenu;
			subMenu = filter.getSubMenu();
			if (subMenu != null) {
				// Group 0 becomes exclusive-checkable, so only one filter shows as checked.
				subMenu.setGroupCheckable(0, true, true);
				MenuItem all = subMenu.findItem(R.id.all);
				if (all != null && firstLoad) {
					firstLoad = false;
					all.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(2);
		setEmptyText("Empty Folder");

		String path;
		 // A card starts at its subtitle path; otherwise browsing starts at the external storage
		 // root with a trailing slash added.
		 memCard = (FileItem) getArguments().getSerializable("memCard");
	
		if(memCard != null){
			path = memCard.getSubtitle();
 			
		}

		else
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if(!path.endsWith("/"))
				path =	path.concat("/");
		}

		// ask for access to the whole volume of a hidden card
		if(Build.VERSION.SDK_INT >= 24 && memCard != null && memCard.getHidden())
		{
			 try 
			    {
				  StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
				  StorageVolume volume = sm.getStorageVolume(new File(memCard.getSubtitle()));			
				  startActivityForResult(volume.createAccessIntent(null),20);
				 
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
		}
		

		registerForContextMenu(getListView());
		// The listener must hold the root before any later action reads the current folder.
		pathListener.setName(path);

		BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();

		boolean showHidden = getArguments().getBoolean("show_hidden");
		loadTask = new RefreshFilesTask(app.getMode(),this, path, app.getThumbnailLoader(), showHidden, 0);
		loadTask.execute(AppStateStore.ALL);

	}

	/**
	 * Pops the scroll position that onListItemClick pushed; with an empty stack the list opens at
	 * the top.
	 */
	public void browseBack(String path) {

		boolean showHidden = getArguments().getBoolean("show_hidden");
		BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
		int scroll = 0;
		if (!FileBrowserActivity.selectedItems.isEmpty()) {

			scroll = FileBrowserActivity.selectedItems.getLast();
			FileBrowserActivity.selectedItems.removeLast();
		}
		
		loadTask = new RefreshFilesTask(app.getMode(),this, path, app.getThumbnailLoader(), showHidden,
				scroll);
		loadTask.execute(AppStateStore.ALL);
		
	}

	/**
	 * Opens a folder at the top without touching the scroll stack.
	 */
	public void browseTo(String path) {

		boolean showHidden = getArguments().getBoolean("show_hidden");
		BtFileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
		loadTask = new RefreshFilesTask(app.getMode(),this, path, app.getThumbnailLoader(), showHidden, 0);
		loadTask.execute(AppStateStore.ALL);

	}

	@Override
	public FileSelection getAdapter() {

		return (FileSelection) getListAdapter();
	}

	@Override
	public Activity getHostActivity() {

		return activity;
	} 
}
