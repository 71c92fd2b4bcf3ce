package videos;

import app.filebrowser.FragmentHost;

import app.model.TransferEntry;

/**
 * AsyncTask to delete selected Videos and to publish a result on the UI thread	  
 */
class DeleteVideosTask extends app.search.FileDeleteTask {	
	
	/**
	 * All deletion and result publishing is inherited from FileDeleteTask.
	 */
	DeleteVideosTask(FragmentHost host, java.util.List<TransferEntry> items) {
		super(host, items);		
	}	
}
