// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): the app's delegate.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate
{
    boolean shouldDisplayLoadingViewForMoreApps();
    boolean shouldRequestInterstitial(String location);
    boolean shouldDisplayInterstitial(String location);
    boolean shouldRequestMoreApps();
    boolean shouldDisplayMoreApps();
    boolean shouldRequestInterstitialsInFirstSession();
    boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback);
    void didCacheInterstitial(String location);
    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);
    void didDismissInterstitial(String location);
    void didCloseInterstitial(String location);
    void didClickInterstitial(String location);
    void didShowInterstitial(String location);
    void didFailToRecordClick(String uri, CBError.CBClickError error);
    void didCacheMoreApps();
    void didFailToLoadMoreApps(CBError.CBImpressionError error);
    void didDismissMoreApps();
    void didCloseMoreApps();
    void didClickMoreApps();
    void didShowMoreApps();
}
