// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): the ad data of the
// interstitials cached by Chartboost.
package com.chartboost.sdk.special;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostData
{
    public static void getBatch(String location, int count, Chartboost.CBAPIResponseCallback callback)
    {
        List<String> ads = Chartboost.sharedChartboost().cachedAds(location);
        if (ads.isEmpty())
        {
            callback.onFailure(CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        try
        {
            JSONArray batch = new JSONArray();
            for (String adId : ads.subList(0, Math.min(count, ads.size())))
            {
                batch.put(new JSONObject().put("id", adId).put("location", location));
            }
            callback.onSuccess(new JSONObject().put("ads", batch));
        }
        catch (JSONException e)
        {
            callback.onFailure(CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static void show(String adId, Chartboost.CBAPIResponseCallback callback)
    {
        try
        {
            if (Chartboost.sharedChartboost().removeAd(adId))
            {
                callback.onSuccess(new JSONObject().put("shown", adId));
                return;
            }
        }
        catch (JSONException e)
        {
        }
        callback.onFailure(CBError.CBImpressionError.NO_AD_FOUND);
    }
}
