/*
 * Hands the host and entries to delete straight to FileDeleteTask, adding nothing.
 */
package app.filebrowser2;

import app.filebrowser.FragmentHost;
import app.model.TransferEntry;
import app.search.FileDeleteTask;

import java.util.List;

class DeleteTask extends FileDeleteTask {

    DeleteTask(FragmentHost host, List<TransferEntry> files) {
        super(host, files);
    }

}
