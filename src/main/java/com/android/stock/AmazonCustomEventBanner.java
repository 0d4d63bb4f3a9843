/*
 * Loads one banner ad into the activity's adViewLayout container. It hides the container in
 * landscape and shows it otherwise, registers a 320x50 slot with the Amazon ad SDK, then builds a
 * Google Mobile Ads AdView whose request carries an extras bundle for the APS custom event. Any
 * earlier AdView children are destroyed and removed before the new one is added, so repeated calls
 * leave a single banner. Any exception is caught and printed.
 */
package com.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AmazonCustomEventBanner{

	public static void loadBanner(Context context) {

			try {
				// The layout lookup and the adaptive size below both use this activity, so callers
				// pass the hosting Activity as the context.
				Activity activity=null;
				if (context instanceof Activity) {
				    activity=(Activity) context;
				}
			    LinearLayout adViewLayout = (LinearLayout) activity.findViewById(R.id.adViewLayout);
			    if(adViewLayout ==null)
			    	return;
			    adViewLayout.setVisibility(View.VISIBLE);
			    int orientation =context.getResources().getConfiguration().orientation;
		        // Orientation only sets visibility; the banner is still built and loaded while the
		        // container is GONE.
		        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
		        	adViewLayout.setVisibility(View.GONE);
		        }
		        else
		        {
		        	adViewLayout.setVisibility(View.VISIBLE);
		        }
		        
				String apiKey="YOUR_AMAZON_APP_KEY";
				AdRegistration.getInstance(apiKey, context);
				// Ad placement should be included inside the below slot group.
				AdRegistration.SlotGroup slotGroup = new AdRegistration.SlotGroup("group1");

				// Add the ads desired in a slot.
				slotGroup.addSlot(new DTBAdSize(320, 50, "YOUR_AMAZON_SLOT_ID"));
				AdRegistration.addSlotGroup(slotGroup);

				//load DFP (admob similar)
				AdView adView= new AdView(context);
				AdSize adSize =AdManager.getAdaptiveSize(activity);
				
				adView.setAdSize(adSize);
				adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

				LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
				adView.setLayoutParams(adParams);
				// Each previous AdView is destroyed before the container is emptied, so after this
				// only the new banner remains.
				if (adViewLayout.getChildCount() > 0) {
					for (int i = 0; i < adViewLayout.getChildCount(); i++) {
						View child = adViewLayout.getChildAt(i);
						if (child instanceof AdView) {
							((AdView) child).destroy();
						}
					}
					adViewLayout.removeAllViews();
				}				
				adViewLayout.addView(adView);

				//load Amazon Ads
				Bundle customEventExtraData = DTBAdUtil.createAdMobBannerRequestBundle("YOUR_AMAZON_SLOT_ID", 320, 50);
				// The bundle for the same 320x50 slot is attached as network extras keyed by
				// APSAdMobCustomEvent, so that adapter receives it when the request is mediated.
				AdRequest dfprequest = new AdRequest.Builder().addNetworkExtrasBundle(APSAdMobCustomEvent.class, customEventExtraData).build();

				// Makes the call to Google Mobile Ads to request DFP ad.
				adView.loadAd(dfprequest);
				


			} catch (Exception e) {
				e.printStackTrace();
			}	
	}


}
