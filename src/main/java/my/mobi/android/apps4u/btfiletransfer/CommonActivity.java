/*
 * Base activity that places an adaptive banner ad inside a FrameLayout found by view id.
 * loadBannerById posts the work to that layout, so createBannerAd runs later on the UI thread,
 * when the container is more likely to have a width. createBannerAd replaces the container's
 * children with a new AdView, sizes it with computeAdSize and loads a request.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

public class CommonActivity extends AppCompatActivity {
    /**
     * The adaptive size is requested in density-independent units, so the pixel width is divided
     * by the screen density. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize computeAdSize(FrameLayout container) {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = container.getWidth();

        // The container may not be laid out yet; fall back to the screen width
        if(adWidthPixels == 0) adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void createBannerAd(FrameLayout container){

        BaseAdView adView = new AdView(this);

        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // Clearing first keeps repeated loads from stacking several AdViews in the same container.
        container.removeAllViews();
        container.addView(adView);

        AdSize adSize = computeAdSize(container);

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

	protected void loadBannerById(int publisherAdId) {
		// An unknown id makes mLayout null; the resulting exception is caught and printed, and no
		// banner appears.
		try {
            FrameLayout mLayout = findViewById(publisherAdId);

            mLayout.post(() -> loadBanner(mLayout));
        } catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void loadBanner(FrameLayout mLayout) {
		createBannerAd(mLayout);
	}
}
