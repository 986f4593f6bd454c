// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): interstitials are cached per
// location with an ad id of their own, shown, and closed by the back key or a click.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Chartboost
{
    public interface CBAgeGateConfirmation
    {
        void execute(boolean confirm);
    }

    public interface CBAPIResponseCallback
    {
        void onSuccess(JSONObject response);
        void onFailure(CBError.CBImpressionError error);
    }

    static final String DEFAULT_LOCATION = "Default";
    private static final String TAG = "Chartboost";
    private static Chartboost s_shared;

    private ChartboostDelegate m_delegate;
    private int m_nextAdId;
    private final Map<String, List<String>> m_cachedAds = new HashMap<String, List<String>>();
    private String m_shownLocation;

    public static synchronized Chartboost sharedChartboost()
    {
        if (s_shared == null)
        {
            s_shared = new Chartboost();
        }
        return s_shared;
    }

    /**
     * The activity, app id and signature are only logged or dropped here. The public SDK uses the
     * id and signature to start its session with the ad service.
     */
    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
    {
        Log.d(TAG, "onCreate " + appId);
        m_delegate = delegate;
    }

    public void startSession()
    {
        Log.d(TAG, "startSession");
    }

    public void onStart(Activity activity)
    {
        Log.d(TAG, "onStart " + activity);
    }

    public void onStop(Activity activity)
    {
        Log.d(TAG, "onStop " + activity);
    }

    public void cacheInterstitial()
    {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    /**
     * Here an ad is cached at once with no network request, and didCacheInterstitial runs before
     * this method returns. In the public SDK, caching loads over the network and the callback
     * comes later.
     */
    public void cacheInterstitial(String location)
    {
        if (m_delegate != null && m_delegate.shouldRequestInterstitial(location))
        {
            List<String> ads = m_cachedAds.get(location);
            if (ads == null)
            {
                ads = new ArrayList<String>();
                m_cachedAds.put(location, ads);
            }
            ads.add("ad" + (++m_nextAdId));
            m_delegate.didCacheInterstitial(location);
        }
    }

    public boolean hasCachedInterstitial()
    {
        return hasCachedInterstitial(DEFAULT_LOCATION);
    }

    public boolean hasCachedInterstitial(String location)
    {
        return !cachedAds(location).isEmpty();
    }

    public void showInterstitial()
    {
        showInterstitial(DEFAULT_LOCATION);
    }

    public void showInterstitial(String location)
    {
        if (hasCachedInterstitial(location) && m_delegate.shouldDisplayInterstitial(location))
        {
            m_cachedAds.get(location).remove(0);
            m_shownLocation = location;
            m_delegate.didShowInterstitial(location);
        }
    }

    // For ChartboostData: the ids of the ads cached for a location.
    public List<String> cachedAds(String location)
    {
        List<String> ads = m_cachedAds.get(location);
        return ads != null ? ads : new ArrayList<String>();
    }

    public boolean removeAd(String adId)
    {
        for (List<String> ads : m_cachedAds.values())
        {
            if (ads.remove(adId))
            {
                return true;
            }
        }
        return false;
    }

    // The user tapping the shown interstitial.
    public void clickInterstitial()
    {
        if (m_shownLocation != null)
        {
            String location = m_shownLocation;
            m_shownLocation = null;
            m_delegate.didClickInterstitial(location);
        }
    }

    public boolean onBackPressed()
    {
        if (m_shownLocation == null)
        {
            return false;
        }
        String location = m_shownLocation;
        m_shownLocation = null;
        m_delegate.didDismissInterstitial(location);
        m_delegate.didCloseInterstitial(location);
        return true;
    }
}
