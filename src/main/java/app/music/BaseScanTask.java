/*
 * A package-private subclass of FileDeleteTask that hands its host fragment and entry list
 * straight to the superclass constructor, adding no behaviour of its own.
 */
package app.music;

import app.filebrowser.FragmentHost;
import app.model.TransferEntry;
import app.search.FileDeleteTask;

import java.util.List;

class BaseScanTask extends FileDeleteTask {

    BaseScanTask(FragmentHost host, List<TransferEntry> files) {
        super(host, files);
    }
}
