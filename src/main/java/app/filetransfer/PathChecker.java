/*
 * Tests whether a location inside a granted document tree can be written. It walks the tree Uri
 * one folder at a time with DocumentFile, then creates the named folder or an empty text file
 * there; success means the item was really created.
 */
package app.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import org.apache.commons.io.FilenameUtils;

import java.util.regex.Pattern;

class PathChecker {
    private String path;
    private final Context context;
    private final Uri uri;
    private final String fileName;
    private final String rootFolder;

    PathChecker(Context context, String path, Uri uri, String fileName, String rootFolder) {
        this.context = context;
        this.uri = uri;
        this.fileName = fileName;
        this.path = path;
        this.rootFolder = rootFolder;
    }

    public ResultCode checkWritable(FileType ftype) {
        // Keeps the path from rootFolder onward and strips the leading "rootFolder/". For example,
        // "/mnt/x/Root/a/b" with root "Root" leaves "a/b", which is walked as a then b. Without
        // rootFolder in the path, indexOf gives -1 and substring throws.
        path = path.substring(path.indexOf(rootFolder), path.length());
        path = path.replaceFirst(Pattern.quote(rootFolder + "/"), "");
        String folders[] = TextUtils.split(path, "/");

        DocumentFile d = DocumentFile.fromTreeUri(context, uri);
        for (String folder : folders) {

            // The walk stops early at any later segment equal to rootFolder, ignoring case.
            if (folder.equalsIgnoreCase(rootFolder))
                break;

            // Once a folder isn't found, d stays null and the result becomes
            // FILESYSTEM_NOT_WRITEABLE.
            if (d != null)
                d = d.findFile(folder);

        }

        // Only the last name segment of fileName is created.
        String name = FilenameUtils.getName(fileName);
        if (ftype == FileType.FOLDER) {
            if (d != null && d.createDirectory(name) != null)
                return ResultCode.RESULT_OK;
        } else {
            if (d != null && d.createFile("text/plain", name) != null)
                return ResultCode.RESULT_OK;
        }
        return ResultCode.FILESYSTEM_NOT_WRITEABLE;
    }

}
