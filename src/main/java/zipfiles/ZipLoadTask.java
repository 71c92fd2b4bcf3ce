/*
 * Delete task for archive entries, passing the host and entries to FileDeleteTask with no
 * behaviour of its own.
 */
package zipfiles;

import app.filebrowser.FragmentHost;
import app.search.FileDeleteTask;

import java.util.List;

import app.model.TransferEntry;

class ZipLoadTask extends FileDeleteTask {
    ZipLoadTask(FragmentHost host, List<TransferEntry> entries) {
        super(host, entries);
    }
}
