/*
 * Four constants tagging an AppEntry with the list it came from.
 */
package app.filelist;

public enum AppStateStore {

    ALL, RUNNING_APPS, RUNNING_SERVICES, ONSDCARD
}
