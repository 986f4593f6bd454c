package com.lorbeza.freemium.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lorbeza.gameengine.Application;

/**
 * Bridges Chartboost SDK callbacks to the manager; only interstitial dismiss, close and click
 * reach native code, the More Apps callbacks do nothing.
 */
public class ChartboostListener implements ChartboostDelegate
{
    /**
     * Set once at construction; every interstitial end event is forwarded here.
     */
    private final ChartboostManager m_manager;
    
    //------------------------------------------------------------------------

    public ChartboostListener(ChartboostManager manager)
    {
        m_manager = manager;
    }

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps()
    {
        // Return true if you want to display a loading indicator to the user while the More Apps page is fetched
        // Return false if you donot want a loading indicator to be shown.
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location)
    {
        // Return true to process this request normally. Return false to consume this event.
        return true;
    }

    @Override
    public boolean shouldDisplayInterstitial(String location)
    {
        // Return true to process this load normally. Return false to consume this event.
        // Useful if the user is in the middle of a transition.
        return true;
    }

    @Override
    public boolean shouldRequestMoreApps()
    {
        // Return true to process this request normally. Return false to consume this event.
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps()
    {
        // return true to process this load normally. Return false to consume this event.
        return true;
    }

    @Override
    public boolean shouldRequestInterstitialsInFirstSession()
    {
        // Return true to process this request normally. Return false to consume this event.
        return true;
    }

    /**
     * Returning false means clicks are never held back for an age confirmation, so the callback is
     * not used.
     */
    @Override
    public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback)
    {
        // If you want to pause the flow of the app to explicitly ask the user to confirm their age, return true.
        // If you do not need to pause the flow of your game, return false.

        return false;
    }

    @Override
    public void didCacheInterstitial(String location)
    {
        //An interstitial has been loaded and can now be shown.
        Application.trace("ChartboostListener.didCacheInterstitial()");
    }

    /**
     * Only traced; the manager is not notified, so a later showInterstitial finds nothing cached
     * and reports the close itself.
     */
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
        // An interstitial has failed to load. Check the CBImpressionError object for the reason for the failure.
        Application.trace("ChartboostListener.didFailToLoadInterstitial()");
    }

    /**
     * Both this and didCloseInterstitial report a non-click close, so native code can be told more
     * than once for one interstitial and must tolerate repeats.
     */
    @Override
    public void didDismissInterstitial(String location)
    {
        // An interstitial has been dismissed, either by clicking on it or closing it.
        Application.trace("ChartboostListener.didDismissInterstitial()");
        m_manager.onInterstitialClosed(false);
    }
    
    @Override
    public void didCloseInterstitial(String location)
    {
        // The interstitial view has been closed.
        Application.trace("ChartboostListener.didCloseInterstitial()");
        m_manager.onInterstitialClosed(false);
    }

    /**
     * A click is also reported as a close, with clicked set to true, so the game resumes the same
     * way it does after a dismiss.
     */
    @Override
    public void didClickInterstitial(String location)
    {
        // The user has tapped on the interstitial.
        Application.trace("ChartboostListener.didClickInterstitial()");
        m_manager.onInterstitialClosed(true);    
    }

    @Override
    public void didShowInterstitial(String location)
    {
        // An interstitial has been shown.
    }
    
    /**
     * The click was already reported as a close by didClickInterstitial; this failure is only
     * traced.
     */
    @Override
    public void didFailToRecordClick(String uri, CBError.CBClickError error)
    {
        // The open has encountered an error. Check the CBClickError object for the error reason.
        Application.trace("Failed to open ad url %s", uri);
    }

    @Override
    public void didCacheMoreApps()
    {

    }

    @Override
    public void didFailToLoadMoreApps(CBError.CBImpressionError cbImpressionError)
    {

    }

    @Override
    public void didDismissMoreApps()
    {

    }

    @Override
    public void didCloseMoreApps()
    {

    }

    @Override
    public void didClickMoreApps()
    {

    }

    @Override
    public void didShowMoreApps()
    {

    }
}
