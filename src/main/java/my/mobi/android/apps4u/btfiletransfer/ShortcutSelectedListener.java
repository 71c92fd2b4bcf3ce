/*
 * Callback that the shortcut list uses to pass a selected shortcut to its host activity.
 */
package my.mobi.android.apps4u.btfiletransfer;

import app.filebrowser.ShortcutItem;

interface ShortcutSelectedListener {

   	void onShortcutSelected(final ShortcutItem shortcutItem);
}
