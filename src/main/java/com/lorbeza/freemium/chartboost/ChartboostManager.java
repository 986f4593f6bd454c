/*
 * Wraps the shared Chartboost SDK instance for native game code. Each public call is traced and,
 * except hasCachedInterstitial, queued onto the UI thread through Application.runInUiThread. The
 * constructor builds a ChartboostListener that reports SDK events back to this manager, and
 * results reach native code through the three native methods. The fields are assigned inside a
 * queued runnable, so later calls rely on the UI queue running it first, and startSession must
 * precede interstitial calls.
 */
package com.lorbeza.freemium.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.special.ChartboostData;
import com.lorbeza.gameengine.Application;

import org.json.JSONObject;

public class ChartboostManager
{
    /**
     * The activity, SDK singleton and listener are all set in the constructor's UI-thread runnable
     * and stay null until it runs.
     */
    private Activity m_activity;
    private Chartboost m_chartboostSdk;
    private ChartboostListener m_chartboostListener;
    
    //------------------------------------------------------------------------

    public ChartboostManager(final Activity activity)
    {
        Application.trace("ChartboostManager.<init>()");
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_activity = activity;
                m_chartboostSdk = Chartboost.sharedChartboost();
                m_chartboostListener = new ChartboostListener(ChartboostManager.this);
            }
        });
    }

    public void startSession(final String appId, final String appSignature)
    {
        Application.trace("ChartboostManager.startSession()");
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // onCreate registers the app credentials and the listener with the SDK and has to
                // come before startSession; both run in one runnable, so no other queued call runs
                // between them.
                m_chartboostSdk.onCreate(m_activity, appId, appSignature, m_chartboostListener);
                m_chartboostSdk.startSession();
            }
        });
    }

    public void cacheInterstitial(final String location)
    {
        Application.trace("ChartboostManager.cacheInterstitial(%s)", location);
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null or empty location falls back to the SDK's overload without a location;
                // hasCachedInterstitial and showInterstitial apply the same rule.
                if (location != null && location.length() > 0)
                {
                    m_chartboostSdk.cacheInterstitial(location);
                }
                else
                {
                    m_chartboostSdk.cacheInterstitial();
                }
            }
        });
    }

    /**
     * Unlike the other calls, this one runs on the calling thread and returns the SDK's answer
     * directly.
     */
    public boolean hasCachedInterstitial(final String location)
    {
        boolean cached;
        if (location != null && location.length() > 0)
        {
            cached = m_chartboostSdk.hasCachedInterstitial(location);
        }
        else
        {
            cached = m_chartboostSdk.hasCachedInterstitial();    
        }
        Application.trace("ChartboostManager.hasCachedInterstitial(%s) > %s", location, cached?"true":"false");
        return cached;    
    }
    
    public void showInterstitial(final String location)
    {
        Application.trace("ChartboostManager.showInterstitial(%s)", location);
        // The cache check happens before anything is queued; with nothing cached, native code gets
        // onInterstitialClosed(false) at once, the same signal as a dismissed ad, so it still
        // receives a closed callback when no ad appears.
        if (hasCachedInterstitial(location))
        {
            Application.runInUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (location != null && location.length() > 0)
                    {
                        m_chartboostSdk.showInterstitial(location);
                    }
                    else
                    {
                        m_chartboostSdk.showInterstitial();    
                    }
                }
            });
        }
        else
        {
            onInterstitialClosed(false);
        }
    }

    /**
     * Closes the shown interstitial by forwarding a back press to the SDK on the UI thread.
     */
    public void closeInterstitial()
    {
        Application.trace("ChartboostManager.closeInterstitial()");
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_chartboostSdk.onBackPressed();
            }
        });
    }

    /**
     * Forwards the activity's start and stop to the SDK; both use m_activity, so they depend on
     * the constructor's runnable having run.
     */
    public void onStart()
    {
        Application.trace("ChartboostManager.onStart()");
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_chartboostSdk.onStart(m_activity);
            }
        });
    }

    public void onStop()
    {
        Application.trace("ChartboostManager.onStop()");
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_chartboostSdk.onStop(m_activity);
            }
        });
    }

    public void getAdData(final String location)
    {
        Application.trace("ChartboostManager.getAdData(%s)", location);
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Requests a batch of one ad for the location; either callback reports to
                // onGetAdData, with the response JSON as text on success and a fixed string on
                // failure.
                ChartboostData.getBatch(location, 1, new Chartboost.CBAPIResponseCallback()
                {
                    @Override
                    public void onSuccess(JSONObject jsonObject)
                    {
                        Application.trace("ChartboostManager onGetAdData Success, response : %s", jsonObject.toString());
                        onGetAdData(true , jsonObject.toString());
                    }

                    @Override
                    public void onFailure(CBError.CBImpressionError cbImpressionError)
                    {
                        Application.trace("ChartboostManager onGetAdData Failed, error : %s", cbImpressionError == null ? "null" : cbImpressionError.toString());
                        onGetAdData(false , "}");
                    }
                });
            }
        });
    }

    public void showedAdData(final String adID)
    {
        Application.trace("showedAdData ad ID: %s", adID);
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Tells the SDK that the ad with this ID was shown; the outcome reaches native
                // code through onShowedAdData in the same way getAdData reports its result.
                ChartboostData.show(adID, new Chartboost.CBAPIResponseCallback()
                {

                    @Override
                    public void onSuccess(JSONObject jsonObject)
                    {
                        Application.trace("ChartboostData showedAdData Success, response : %s", jsonObject.toString());
                        onShowedAdData(true , jsonObject.toString());
                    }

                    @Override
                    public void onFailure(CBError.CBImpressionError e)
                    {
                        Application.trace("ChartboostData showedAdData Failed, error : %s", e == null ? "null" : e.toString());
                        onShowedAdData(false, "}");
                    }
                });
            }
        });
    }

    /**
     * Implemented in native code; ChartboostListener passes true after a click and false after a
     * dismiss or close.
     */
    public native void onInterstitialClosed(boolean clicked);

    public native void onGetAdData(boolean success, String response);

    public native void onShowedAdData(boolean success , String adID );
}
