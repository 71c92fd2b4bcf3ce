/*
 * Lists the permissions of the app whose package name arrives in the "packageName" intent extra,
 * using a PermissionsAdapter over the package manager. The screen closes on the OK button or on
 * Back.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import my.mobi.android.apps4u.btfiletransfer.R;

public class PermissionsActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.permissions);
        ListView lstPermissions = getListView();
        // getExtras returns null when the intent carries no extras, so the caller has to pass
        // packageName.
        Bundle extras = this.getIntent().getExtras();
        String packageName = extras.getString("packageName");
        PackageManager packageManager = getPackageManager();
        lstPermissions.setAdapter(new PermissionsAdapter(this, packageManager, packageName));

        // OK Button
        Button bOk = (Button) findViewById(R.id.okbutton);
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Back closes the screen directly, the same way the OK button does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
