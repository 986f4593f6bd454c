// Stand-in for the in-app billing helper that talks to the Play billing service (not rebuilt).
// The store answers unpaid: its catalog is empty and no purchase goes through unless a test's own
// call (addToCatalog, approvePurchase) says so. Answers come on the UI thread, as the service's do.
package com.lorbeza.gameengineaddons.store.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener
    {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    // The billing service's state, shared by every helper.
    private static final Map<String, String> s_catalog = new HashMap<String, String>();
    private static final Set<String> s_approved = new HashSet<String>();
    private static final Map<String, Purchase> s_owned = new LinkedHashMap<String, Purchase>();
    private static int s_nextOrder;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private String m_tag = "IabHelper";
    private boolean m_debug;
    private int m_requestCode;
    private String m_pendingSku;
    private OnIabPurchaseFinishedListener m_pendingListener;

    /**
     * The key is ignored, so no purchase signature is checked, unlike the real helper.
     */
    public IabHelper(Context context, String base64PublicKey)
    {
    }

    // For tests only: a product the store sells.
    public static synchronized void addToCatalog(String sku, String price, String title, String description) throws JSONException
    {
        s_catalog.put(sku, new JSONObject().put("productId", sku).put("price", price)
                .put("title", title).put("description", description).toString());
    }

    // For tests only: the next purchase of this sku is paid.
    public static synchronized void approvePurchase(String sku)
    {
        s_approved.add(sku);
    }

    public void enableDebugLogging(boolean enable, String tag)
    {
        m_debug = enable;
        m_tag = tag;
    }

    /**
     * Setup here always succeeds. The real helper binds the billing service and reports failure
     * when it is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        m_handler.post(new Runnable()
        {
            public void run()
            {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void dispose()
    {
        m_pendingListener = null;
    }

    // As the service does, a query of more than 20 skus is refused.
    public Bundle querySkuDetails(String[] skus)
    {
        Bundle bundle = new Bundle();
        if (skus.length > 20)
        {
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
            return bundle;
        }
        ArrayList<String> details = new ArrayList<String>();
        synchronized (IabHelper.class)
        {
            for (String sku : skus)
            {
                if (s_catalog.containsKey(sku))
                {
                    details.add(s_catalog.get(sku));
                }
            }
        }
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * This makes no setup or busy check. The real helper throws IllegalStateException when setup
     * hasn't finished or another operation is running.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
    {
        logDebug("Launching purchase flow for " + sku);
        m_pendingSku = sku;
        m_pendingListener = listener;
        m_requestCode = requestCode;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /**
     * The data intent is never read. Payment depends only on approvePurchase, and every other
     * outcome reports response 1 with a null purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != m_requestCode || m_pendingListener == null)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = m_pendingListener;
        String sku = m_pendingSku;
        m_pendingListener = null;

        Purchase purchase = null;
        synchronized (IabHelper.class)
        {
            if (resultCode == Activity.RESULT_OK && s_approved.remove(sku))
            {
                int order = ++s_nextOrder;
                String json = "{\"orderId\":\"order-" + order + "\",\"productId\":\"" + sku
                        + "\",\"purchaseToken\":\"token-" + order + "\",\"purchaseState\":0}";
                purchase = new Purchase(sku, "order-" + order, "token-" + order, json);
                s_owned.put(sku, purchase);
            }
        }
        if (purchase != null)
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        else
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid"), null);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
    {
        final Inventory inventory;
        synchronized (IabHelper.class)
        {
            inventory = new Inventory(new LinkedHashMap<String, Purchase>(s_owned));
        }
        m_handler.post(new Runnable()
        {
            public void run()
            {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        final IabResult result = consume(purchase);
        m_handler.post(new Runnable()
        {
            public void run()
            {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
    {
        final List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases)
        {
            results.add(consume(purchase));
        }
        m_handler.post(new Runnable()
        {
            public void run()
            {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private static synchronized IabResult consume(Purchase purchase)
    {
        if (purchase == null || s_owned.get(purchase.getSku()) != purchase)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned");
        }
        s_owned.remove(purchase.getSku());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    private void logDebug(String message)
    {
        if (m_debug)
        {
            Log.d(m_tag, message);
        }
    }
}
