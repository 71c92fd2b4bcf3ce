/*
 * Picks a file with the nononsenseapps file picker library and hands the caller both the chosen
 * Uri and the FILE_PATH and FILE_NAME extras it was started with. onCreate reads those extras and
 * an optional title; onFilePicked later packs them into the result and closes the screen.
 */
package my.mobi.android.apps4u.btfiletransfer.filepicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

/**
 * Suppresses the lint warning for an activity that is not declared in this module's manifest.
 */
@SuppressLint("Registered")
public class FilePickerActivity extends AbstractFilePickerActivity<File> {


    private String filePath;
    private String fileName;

    @Override
    public void onFilePicked(Uri uri) {
        Intent result = new Intent();
        // The path and name are echoed unchanged from the launching intent, so they are null if it
        // had none.
        result.putExtra("nononsense.intent.FILE_PATH", filePath);
        result.putExtra("nononsense.intent.FILE_NAME", fileName);
        result.setData(uri);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected AbstractFilePickerFragment<File> getFragment(String initialPath, int mode, boolean allowDir, boolean allowExistingFile) {
        AbstractFilePickerFragment<File> picker = new FilePickerFragment();
        // Builds the library's File-based picker fragment and passes the start path, mode and both
        // allow flags straight through.
        picker.setArgs(initialPath, mode, allowDir, allowExistingFile);
        return picker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select Files");

        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("nononsense.intent.FILE_PATH");
            fileName = intent.getStringExtra("nononsense.intent.FILE_NAME");

            // A DIALOG_TITLE extra replaces the default title.
            String title = intent.getStringExtra("nononsense.intent.DIALOG_TITLE");
            if (title != null)
                setTitle(title);
        }

    }
}
