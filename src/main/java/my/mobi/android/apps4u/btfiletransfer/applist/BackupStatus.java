/*
 * Outcomes of a BackupTask run, each carrying the toast text shown when it finishes; any value
 * other than SUCCESSFUL is the last failure the run met.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

enum BackupStatus {

    PERM_DENIED("BackUp Directory Exists but No write permission in the SD Card"),
    BACUP_DIR_NOT_CREATED("Unable to Create Apps Backup Directory(apps_backup)"),
    COPY_FAILED("Unable to Copy Applications to apps_backup folder"),
    SUCCESSFUL("Applications Backed Up in apps_backup floder");
    final String message;


    BackupStatus(String message) {
        this.message = message;
    }
}
