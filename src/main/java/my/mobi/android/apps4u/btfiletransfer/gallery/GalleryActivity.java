/*
 * Hosts a single GalleryFragment that fills the content area under a tag equal to its class's
 * simple name, so that Back and recreation can find it again. Back is delegated to the fragment's
 * goBack while it is present; otherwise the activity closes. The action bar title is set through
 * the ActionTitleListener hook, and the shared GalleryCache is cleared when the activity is
 * destroyed.
 */
package my.mobi.android.apps4u.btfiletransfer.gallery;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import imagegallery.ActionTitleListener;
import imagegallery.GalleryCache;
import imagegallery.GalleryFragment;

import my.mobi.android.apps4u.btfiletransfer.R;

public class GalleryActivity extends AppCompatActivity implements ActionTitleListener {

  @Override
  public void setActionBarTitle(final String title) {
    getSupportActionBar().setTitle(title);
  }

  @Override
  public void onBackPressed() {
    GalleryFragment fragment;
    // GalleryFragment가 있을 때만 true
    if ((fragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(GalleryFragment.class.getSimpleName())) != null) {
      fragment.goBack();
    } else {
      // GalleryFragment가 없을 경우 Activity 종료.
      super.onBackPressed();
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    String TAG = GalleryFragment.class.getSimpleName();
    // 재사용할 Fragment 태그
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
    // Fragment가 없을 경우 새로 생성
    if (fragment == null) {
      fragment = new GalleryFragment();
      // Only a newly built fragment gets the intent extras; a restored one keeps the arguments it
      // already had.
      fragment.setArguments(getIntent().getExtras());
    }
    // Starts with an empty title until setActionBarTitle is called again.
    setActionBarTitle("");
    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG).commit();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    GalleryCache.getInstance().clear();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.gallery_menu, menu);
    return true;
  }
}
