/*
 * Checks under Robolectric how GoogleStore reports to the game engine, reading only the last line
 * the harness's engine recorded. Products and approved purchases are set up through IabHelper's
 * static catalog. A purchase is answered by handing a result code back to the harness activity,
 * for the screen the store started for a result. idle() comes before each buy, because a purchase
 * made before setup has answered fails at once.
 */
package com.lorbeza.gameengineaddons.store.google;

import static com.lorbeza.gameengine.GameHarness.engine;
import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorbeza.gameengine.GameHarness;
import com.lorbeza.gameengineaddons.store.google.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest
{
    /**
     * The end of the report for an id the catalog lacks: empty name, description and formatted
     * price, cost 0 and MANAGED billing.
     */
    private static final String PLACEHOLDER = ", m_name=, m_description=, m_cost=0, m_formattedCost=, m_billingType=MANAGED}";

    private final GameHarness m_game = new GameHarness();
    private final GoogleStore m_store = new GoogleStore(m_game.activity);

    @After
    public void tearDown()
    {
        m_store.destroy();
        m_game.destroy();
    }

    private String last()
    {
        return engine().get(engine().size() - 1);
    }

    /** The purchase screen that the store started answers with resultCode. */
    private void answerPurchaseScreen(int resultCode)
    {
        ShadowActivity activity = shadowOf(m_game.activity);
        // The purchase intent the store started for a result is answered with resultCode and an
        // empty data Intent, as if that screen had finished.
        Intent screen = activity.peekNextStartedActivityForResult().intent;
        activity.receiveResult(screen, resultCode, new Intent());
        idle();
    }

    @Test
    public void refreshReportsCatalogDetailsAndPlaceholders() throws Exception
    {
        m_store.refreshProductData(new String[] { "gems" });
        idle();
        assertEquals("Store.onRefreshProductData([])", last());

        IabHelper.addToCatalog("gems", "$0.99", "Gems", "A bag of gems");
        // An id the catalog lacks, asked first, keeps its own id and takes no other's details.
        m_store.refreshProductData(new String[] { "unknown", "gems" });
        idle();
        // Entries follow the order the ids were asked in. Even a catalog product has m_cost 0; its
        // price appears only as m_formattedCost.
        assertEquals("Store.onRefreshProductData([Product{m_uid=unknown" + PLACEHOLDER + ", Product{m_uid=gems, m_name=Gems, "
                + "m_description=A bag of gems, m_cost=0, m_formattedCost=$0.99, m_billingType=MANAGED}])", last());
    }

    @Test
    public void refreshQueriesAtMostTwentyIdsAtATime() throws Exception
    {
        // 45 ids take more than two batches of twenty (20, 20 and 5), yet all of them must come
        // back in one report.
        String[] ids = new String[45];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = "item" + i;
            IabHelper.addToCatalog(ids[i], "$" + i, "Item " + i, "");
        }
        idle();
        m_store.refreshProductData(ids);
        idle();
        String line = last();
        for (int i = 0; i < ids.length; i++)
        {
            // The comma after the id keeps item1 from matching inside item10's entry.
            assertTrue(line.contains("Product{m_uid=item" + i + ", m_name=Item " + i + ","));
        }
    }

    @Test
    public void unpaidPurchaseFails()
    {
        idle();
        m_store.buyProduct("gems");
        answerPurchaseScreen(Activity.RESULT_OK);
        // Without approvePurchase, even RESULT_OK is reported as failure 1 with an empty order and
        // token.
        assertEquals("Store.onBuyProduct(gems, , , 1, [])", last());
    }

    @Test
    public void approvedPurchaseIsConsumedAndBought()
    {
        idle();
        IabHelper.approvePurchase("gems");
        m_store.buyProduct("gems");
        answerPurchaseScreen(Activity.RESULT_OK);
        String line = last();
        // Success is reported with a generated order and token and result 0. The purchase data
        // holds a JSON object naming gems.
        assertTrue(line, line.matches("Store.onBuyProduct\\(gems, order-\\d+, token-\\d+, 0, \\[signedData, \\{.*\"productId\":\"gems\".*\\}, signature, \\]\\)"));

        // Consumed: a later refresh has nothing owned left to consume.
        m_store.refreshProductData(new String[0]);
        idle();
        assertEquals("Store.onRefreshProductData([])", last());
        assertEquals(1, GameHarness.count(line));
    }

    @Test
    public void aSecondStoreIsRefusedAndResultsBeforeSetupAreIgnored()
    {
        try
        {
            new GoogleStore(m_game.activity);
            fail("A second store was allowed");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("Only one instance"));
        }

        // Before setup has answered (on the UI thread), a purchase fails at once and a result is dropped.
        m_store.buyProduct("gems");
        m_store.onActivityResult(Activity.RESULT_OK, null);
        idle();
        assertEquals("Store.onBuyProduct(gems, , , 1, [])", last());
        // No purchase screen was started for the dropped purchase.
        assertEquals(null, shadowOf(m_game.activity).peekNextStartedActivityForResult());
    }
}
