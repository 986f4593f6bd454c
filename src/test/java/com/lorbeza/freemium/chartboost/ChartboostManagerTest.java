/*
 * Drives ChartboostManager through a GameHarness activity and checks the lines it records for the
 * engine. The tests cover caching, showing and closing interstitials, the empty default location,
 * and ad data reports. Each test opens with start(), and tearDown destroys the harness after every
 * test.
 */
package com.lorbeza.freemium.chartboost;

import static com.lorbeza.gameengine.GameHarness.count;
import static com.lorbeza.gameengine.GameHarness.engine;
import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.lorbeza.gameengine.GameHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostManagerTest
{
    private final GameHarness m_game = new GameHarness();
    private final ChartboostManager m_ads = new ChartboostManager(m_game.activity);

    @After
    public void tearDown()
    {
        m_game.destroy();
    }

    private void start()
    {
        // The session and onStart come before any caching request the tests make.
        m_ads.startSession("app", "signature");
        m_ads.onStart();
        idle();
    }

    @Test
    public void cachedInterstitialIsShownThenClosedByTheBackKey()
    {
        start();
        m_ads.cacheInterstitial("level_end");
        idle();
        assertTrue(m_ads.hasCachedInterstitial("level_end"));
        // Caching a named location does not mark the empty default location as cached.
        assertFalse(m_ads.hasCachedInterstitial(""));

        m_ads.showInterstitial("level_end");
        idle();
        // Showing consumes the cached ad for that location.
        assertFalse(m_ads.hasCachedInterstitial("level_end"));
        assertEquals(0, count("ChartboostManager.onInterstitialClosed(false)"));
        m_ads.closeInterstitial();
        idle();
        // One closeInterstitial call is expected to leave exactly two not-clicked close lines.
        assertEquals(2, count("ChartboostManager.onInterstitialClosed(false)"));
        m_ads.onStop();
        idle();
    }

    @Test
    public void defaultLocationShowsAndAClickClosesAsClicked()
    {
        start();
        // A null location is cached under the empty name, as the next assertion checks.
        m_ads.cacheInterstitial(null);
        idle();
        assertTrue(m_ads.hasCachedInterstitial(""));
        m_ads.showInterstitial("");
        idle();
        Chartboost.sharedChartboost().clickInterstitial();
        // The click records a clicked close at once, without waiting for idle().
        assertEquals(1, count("ChartboostManager.onInterstitialClosed(true)"));
        m_ads.closeInterstitial();
        idle();
        // After the click has closed the ad, closeInterstitial records no not-clicked close.
        assertEquals(0, count("ChartboostManager.onInterstitialClosed(false)"));
    }

    @Test
    public void showingWithNothingCachedClosesAtOnce()
    {
        start();
        m_ads.showInterstitial("nowhere");
        // With nothing cached, the not-clicked close is recorded synchronously, before any idle().
        assertEquals(1, count("ChartboostManager.onInterstitialClosed(false)"));
    }

    @Test
    public void adDataListsTheCachedAdsAndShowedAdDataNamesKnownOnes()
    {
        start();
        m_ads.getAdData("shop");
        idle();
        // With nothing cached, the failure form is recorded, with a lone closing brace as its
        // payload.
        assertTrue(engine().contains("ChartboostManager.onGetAdData(false, })"));

        m_ads.cacheInterstitial("shop");
        idle();
        m_ads.getAdData("shop");
        idle();
        String line = engine().get(engine().size() - 1);
        // The ad id is "ad" followed by any digits, so the pattern accepts any number and the next
        // line extracts it for reuse.
        assertTrue(line, line.matches("ChartboostManager.onGetAdData\\(true, \\{\"ads\":\\[\\{\"id\":\"ad\\d+\",\"location\":\"shop\"\\}\\]\\}\\)"));
        String adId = line.replaceAll(".*\"id\":\"(ad\\d+)\".*", "$1");

        m_ads.showedAdData(adId);
        // Reporting the same id twice gives one success and then one failure, as the two checks
        // below expect.
        m_ads.showedAdData(adId);
        idle();
        assertTrue(engine().contains("ChartboostManager.onShowedAdData(true, {\"shown\":\"" + adId + "\"})"));
        assertTrue(engine().contains("ChartboostManager.onShowedAdData(false, })"));
    }
}
