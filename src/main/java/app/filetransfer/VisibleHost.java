/*
 * Fragment host that can also report whether it is currently visible.
 */
package app.filetransfer;

import app.filebrowser.FragmentHost;

interface VisibleHost extends FragmentHost {
    boolean isVisible();
}
