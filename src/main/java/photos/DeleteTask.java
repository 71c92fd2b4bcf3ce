/*
 * Photo-list delete task; it passes its host and entries unchanged to the inherited file-delete
 * task.
 */
package photos;

import app.filebrowser.FragmentHost;
import app.model.TransferEntry;

import java.util.List;

class DeleteTask extends app.search.FileDeleteTask {

    DeleteTask(FragmentHost host, List<TransferEntry> items) {
        super(host, items);
    }
}
