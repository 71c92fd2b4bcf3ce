/*
 * Pages through the shared list from GalleryHolder with a ViewPager, decoding each image in the
 * background at screen size unless GalleryCache already has it. Delete removes the current item
 * from that shared list and records its uri; the uris survive recreation through the saved state
 * and are handed back when the gallery closes. The page position comes from the arguments on first
 * start and from the saved state afterwards. The host activity must implement ActionTitleListener,
 * because every page change sets its title.
 */
package imagegallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.gallery.GalleryHolder;
import app.gallery.GalleryItem;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Shows the items of GalleryHolder one full-screen image per page, starting at argument
 * FILE_POSITION. Deleted items are only removed from the list; their uris go back to the caller
 * with result code 20 under FILES_TO_DELETE, and the caller deletes the files.
 */
public class GalleryFragment extends Fragment {
    private List<GalleryItem> items;
    private ArrayList<String> deletedUris = new ArrayList<String>();
    private ViewPager pager;

    public GalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Puts back the uris removed before the fragment was recreated, so they are still
            // handed back.
            deletedUris = savedInstanceState.getStringArrayList("FILES_TO_DELETE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder's own list, not a copy, so a delete here also shortens what the holder
        // returns.
        items = GalleryHolder.getInstance().getItems();
        pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ImagePagerAdapter());
        Bundle state = (savedInstanceState != null) ? savedInstanceState : getArguments();
        // Set before the listener is added, so the first title comes from the explicit showTitle
        // below and not from a page callback.
        pager.setCurrentItem(state.getInt("FILE_POSITION", 0));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        showTitle(pager.getCurrentItem());
        return pager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("FILES_TO_DELETE", deletedUris);
        // The pager exists only once onCreateView has run; without it the position is left out,
        // and a recreated fragment starts at page 0.
        if (pager != null) {
            outState.putInt("FILE_POSITION", pager.getCurrentItem());
        }
    }

    private void showTitle(int position) {
        // Positions at or past the list end set no title instead of throwing.
        if (position < items.size()) {
            ((ActionTitleListener) getActivity()).setActionBarTitle(items.get(position).getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                if (!items.isEmpty()) {
                    // Removing index i shifts later items down, so after the refresh the next item
                    // sits on the current page; deleting the last of three from page 2 leaves two
                    // items with the pager on page 1.
                    deletedUris.add(items.remove(pager.getCurrentItem()).getUri());
                    pager.getAdapter().notifyDataSetChanged();
                    // With nothing left, the gallery closes at once and hands back the collected
                    // uris.
                    if (items.isEmpty()) {
                        goBack();
                    } else {
                        showTitle(pager.getCurrentItem());
                    }
                }
                return true;
            case android.R.id.home:
                goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the gallery, handing back the uris of the removed items, if any.
     */
    public void goBack() {
        // Result code 20 is set only when something was removed; otherwise the activity finishes
        // with whatever result it already had.
        if (!deletedUris.isEmpty()) {
            getActivity().setResult(20, new Intent().putStringArrayListExtra("FILES_TO_DELETE", deletedUris));
        }
        getActivity().finish();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            // Each page is a new ImageView that is added to the container and returned as its own
            // key, which isViewFromObject and destroyItem rely on.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String uri = items.get(position).getUri();
            Bitmap bitmap = GalleryCache.getInstance().get(uri);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                DisplayMetrics metrics = container.getResources().getDisplayMetrics();
                // On a cache miss the page stays empty until the background decode, sized to the
                // display in pixels, fills it.
                new DecodeTask(image, uri, metrics.widthPixels, metrics.heightPixels).execute();
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Every page is rebuilt after a removal, so the pages follow the shortened list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Decodes one image off the UI thread, downsampled to the screen size, and caches it.
     */
    private static class DecodeTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView image;
        private final String uri;
        private final int width;
        private final int height;

        DecodeTask(ImageView image, String uri, int width, int height) {
            this.image = image;
            this.uri = uri;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Local items are "file://" + path.
            String path = uri.substring("file://".length());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode; a missing or undecodable file leaves them non-positive.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int sampleSize = 1;
            // halve while either side stays at or above the screen's, so no page is shown enlarged
            while (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // The decode keeps every n-th pixel on each side, so a sample size of 2 keeps a
            // quarter of the pixels.
            decodeOptions.inSampleSize = sampleSize;
            // null when the file cannot be decoded; the page then stays empty
            return BitmapFactory.decodeFile(path, decodeOptions);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // Cached before display, so revisiting the page, or rebuilding it after a delete,
                // skips the decode.
                GalleryCache.getInstance().put(uri, bitmap);
                image.setImageBitmap(bitmap);
            }
        }
    }
}
