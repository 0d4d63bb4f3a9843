package com.android.stock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

public class AdManager {

    public static void setAdLayoutVisible(final Activity activity, int t) {
        LinearLayout ad_layout = (LinearLayout) activity.findViewById(R.id.adViewLayout);
        // 2 hides the ad layout
        if (t == 2) {
            ad_layout.setEnabled(false);
            ad_layout.setVisibility(View.GONE);
        }
        // 1 shows the ad layout
        if (t == 1) {
            ad_layout.setVisibility(View.VISIBLE);
            ad_layout.setEnabled(true);
        }
    }

    public static AdSize getAdaptiveSize(final Activity activity) {
// Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }


    /**
     * Loads an adaptive banner with the app's default ad unit id.
     *
     * @param activity
     */
    public static void loadBannerAd(final Activity activity) {
        String unitId = activity.getString(R.string.ad_unit_id);
        try {
            LinearLayout ad_layout = (LinearLayout) activity.findViewById(R.id.adViewLayout);
            if (ad_layout == null)
                return;
            ad_layout.setVisibility(LinearLayout.VISIBLE);

            // Create an ad.
            AdView adView = new AdView(activity);
            adView.setAdUnitId(unitId);
            adView.setAdSize(getAdaptiveSize(activity));

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Remove any previous views to avoid loading 2 ads into the view
            if (ad_layout.getChildAt(0) instanceof AdView) ((AdView) ad_layout.getChildAt(0)).destroy();
            if (ad_layout.getChildCount() > 0)
                ad_layout.removeAllViews();

            ad_layout.addView(adView);

            // Create an ad request and start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBannerAdWithId(final Activity activity, String unitId) {
        try {
            LinearLayout ad_layout = (LinearLayout) activity.findViewById(R.id.adViewLayout);
            if (ad_layout == null)
                return;
            ad_layout.setVisibility(LinearLayout.VISIBLE);

            // Create an ad.
            AdView adView = new AdView(activity);
            adView.setAdUnitId(unitId);
            adView.setAdSize(getAdaptiveSize(activity));

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Remove any previous views to avoid loading 2 ads into the view
            if (ad_layout.getChildAt(0) instanceof AdView) ((AdView) ad_layout.getChildAt(0)).destroy();
            if (ad_layout.getChildCount() > 0)
                ad_layout.removeAllViews();

            ad_layout.addView(adView);

            // Create an ad request and start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBannerAdWithSize(final Activity activity, String unitId, String size) {
        try {
            LinearLayout ad_layout = (LinearLayout) activity.findViewById(R.id.adViewLayout);
            if (ad_layout == null)
                return;
            ad_layout.setVisibility(LinearLayout.VISIBLE);

            // Create an ad.
            AdView adView = new AdView(activity);
            adView.setAdUnitId(unitId);
            AdSize aSize = "LARGE_BANNER".equalsIgnoreCase(size) ? AdSize.LARGE_BANNER : getAdaptiveSize(activity);
            adView.setAdSize(aSize);

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Remove any previous views to avoid loading 2 ads into the view
            if (ad_layout.getChildAt(0) instanceof AdView) ((AdView) ad_layout.getChildAt(0)).destroy();
            if (ad_layout.getChildCount() > 0)
                ad_layout.removeAllViews();

            ad_layout.addView(adView);

            // Create an ad request and start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSearchAd(final Activity activity, View view, final String query) {
        LinearLayout ad_layout = (LinearLayout) activity.findViewById(R.id.adViewLayout);
        if (view != null)
            ad_layout = (LinearLayout) view.findViewById(R.id.adViewLayout);

        if (ad_layout == null)
            return;

        ad_layout.setVisibility(LinearLayout.VISIBLE);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        if (dpHeight > 780) {
            try {
                SearchAdView adView = new SearchAdView(activity);
                adView.setAdSize(AdSize.SEARCH);
                adView.setAdUnitId("ms-app-pub-0000000000000000");

                // Remove any previous views to avoid loading 2 ads into the view
                if (ad_layout.getChildCount() > 0)
                    ad_layout.removeAllViews();

                ad_layout.addView(adView);
                DynamicHeightSearchAdRequest.Builder adRequestBuilder =
                        new DynamicHeightSearchAdRequest.Builder();
                adRequestBuilder.setQuery(query);
                adRequestBuilder.setNumber(1);
                DynamicHeightSearchAdRequest searchAdRequest = adRequestBuilder.build();

                adView.loadAd(searchAdRequest);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            loadBannerAd(activity);
        }
    }

    public static void fetchAdType(final Activity activity) {
        String s = QuoteUtils.downloadUrl("https://drive.google.com/uc?export=download&id=YOUR_FILE_ID");
        SharedPreferences.Editor prefs = activity.getSharedPreferences("MY_PORTFOLIO_TITLES", Activity.MODE_PRIVATE).edit();
        if (s != null)
            s = s.trim();
        prefs.putString("AD_TYPE", s);
        prefs.commit();
    }

}
