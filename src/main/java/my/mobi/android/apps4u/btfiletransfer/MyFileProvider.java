package my.mobi.android.apps4u.btfiletransfer;

import androidx.core.content.FileProvider;

/**
 * Content provider behind the "my.mobi.android.apps4u.btfiletransfer.provider" authority; the
 * shared file URIs come from the inherited getUriForFile.
 */
public class MyFileProvider extends FileProvider {
}
