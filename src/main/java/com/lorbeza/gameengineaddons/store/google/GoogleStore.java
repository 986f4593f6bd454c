/*
 * Implements the store on Google Play in-app billing through IabHelper. The constructor reads the
 * public key from manifest meta-data, registers for activity results and starts an asynchronous
 * setup; each operation checks m_helperSetup and skips or fails until setup has succeeded. A
 * purchase runs from buyProduct through launchPurchaseFlow and onActivityResult to
 * mPurchaseFinishedListener. That listener consumes the item, and mConsumeFinishedListener then
 * reports the outcome. A product refresh first queues consumption of everything already owned,
 * then queries SKU details in batches. Every product is reported as MANAGED and consumed right
 * after purchase.
 */
package com.lorbeza.gameengineaddons.store.google;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.gameengine.IActivityResultCallback;
import com.lorbeza.gameengineaddons.store.Const;
import com.lorbeza.gameengineaddons.store.Product;
import com.lorbeza.gameengineaddons.store.Store;
import com.lorbeza.gameengineaddons.store.google.util.IabHelper;
import com.lorbeza.gameengineaddons.store.google.util.IabResult;
import com.lorbeza.gameengineaddons.store.google.util.Inventory;
import com.lorbeza.gameengineaddons.store.google.util.Purchase;
import com.lorbeza.gameengineaddons.store.google.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class GoogleStore extends Store implements IActivityResultCallback
{
	/**
	 * The same code is used to register the callback, launch the flow and hand the result back to
	 * the helper, so all three must match.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary request code for
													// the purchase flow
	private static boolean m_helperSetup = false;

	private static IabHelper mHelper = null;
	private GameActivity m_activity = null;
	/**
	 * Keeps the id last passed to buyProduct so that failures, which may carry no Purchase, can
	 * still be reported; each new buy overwrites it.
	 */
	private String m_productId = "";

	public GoogleStore(GameActivity activity)
	{
		super(activity);

		Application.trace("Creating GoogleStore");
		// The flag is static, so it is reset here and stays false until the setup callback reports
		// success.
		m_helperSetup = false;
		m_activity = activity;
		m_activity.addActivityResultCallback(RC_REQUEST, this);

		Application.trace("Creating IAB helper.");
		// getKey throws if the key is absent from the manifest, which makes construction fail.
		mHelper = new IabHelper(m_activity, getKey());

		mHelper.enableDebugLogging(Application.isDebug(),
				"LorbezaSDK/GoogleStoreHelper");

		Application.trace("Starting setup.");
		// Setup is asynchronous; calls made before this listener fires see the helper as not set
		// up.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Application.trace("Setup finished.");

				if (!result.isSuccess())
				{
					Application.trace("Problem setting up in-app billing: "
							+ result);
					return;
				}

				Application.trace("Setup successful.");
				m_helperSetup = true;
			}
		});
	}

	public void start()
	{
		Application.trace("start()");
	}

	public void stop()
	{
		Application.trace("stop()");
	}
	
	@Override
	public void destroy()
	{
		Application.trace("destroy()");
		// Disposes the helper, and clearing the flag makes later calls trace and bail out instead
		// of touching a null helper.
		if(mHelper!=null)
			mHelper.dispose();
		mHelper=null;
		m_helperSetup=false;
		
		super.destroy();
	}

	/**
	 * Always reports a result, which is an empty array when the helper is not set up. Ids in a
	 * batch whose response code is non-zero are left out.
	 */
	public void refreshProductData(String[] productUids)
	{
		Application.trace("Refreshing product list.");
		// Only queues an inventory query on the UI thread, so owned items may still be consuming
		// while the details below are fetched.
		consumeOwnedProduct();
		ArrayList<Product> products = new ArrayList<Product>();

		if (isHelperSetup())
		{
			for (int i = 0; i < productUids.length; i++)
			{
				Application.trace("ProductUid :" + productUids[i]);
			}
			try
			{
				Bundle querySkus;
				int offset = 0;
				// Queries at most 20 ids per call; for example, 45 ids give batches at offsets 0,
				// 20 and 40 of sizes 20, 20 and 5.
				while(offset < productUids.length)
				{
					int nbToParse = productUids.length - offset;
					if(nbToParse > 20){
						nbToParse = 20;
					}
					String[] subProductsUids = Arrays.copyOfRange(productUids, offset, offset+nbToParse);
					querySkus = mHelper.querySkuDetails(subProductsUids);
					int response = querySkus.getInt("RESPONSE_CODE");
					if(response == 0)// BILLING_RESPONSE_RESULT_OK
					{
						List<String> responseList = querySkus.getStringArrayList("DETAILS_LIST");

						for (int i = 0; i < subProductsUids.length; i++)
						{
							Product product = new Product();
							product.m_uid = subProductsUids[i];
							product.m_name = "";
							product.m_description = "";
							product.m_cost = 0.0;
							product.m_formattedCost = "";
							product.m_billingType = Product.BillingType.MANAGED;

							// Each id gets the details entry whose sku it is. An id with no entry,
							// or only an unparsable one, keeps the placeholder product with empty
							// text and zero cost.
							for (String details : responseList)
							{
								SkuDetails sd;
								try
								{
									sd = new SkuDetails(details);
									if (!sd.getSku().equals(product.m_uid))
									{
										continue;
									}
									product.m_name = sd.getTitle();
									product.m_description = sd.getDescription();
									product.m_formattedCost = sd.getPrice();
									product.m_billingType = Product.BillingType.MANAGED;
								}
								catch (JSONException e)
								{
									Application
											.trace("Json Parsing error when parsing SkuDetails : "
													+ e.toString());
								}
							}
							products.add(product);
						}
					}
					// Advances even after a failed batch, so later batches are still tried.
					offset += nbToParse;
				}
				
			}
			catch(Exception e)
			{
				Application.trace("Exception while refreshing products : "+e.getLocalizedMessage());
			}
		}

		onRefreshProductDataResult(products.toArray(new Product[products
				.size()]));
	}

	public void buyProduct(String productId)
	{
		m_productId = productId;
		Application.trace("Buying: " + m_productId);

		// Without setup the failure is reported at once; otherwise the result arrives later
		// through onActivityResult.
		if (!isHelperSetup())
		{
			onBuyProductResult(m_productId, "", "",
					Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
		}
		else
		{
			mHelper.launchPurchaseFlow(m_activity, productId, RC_REQUEST,
					mPurchaseFinishedListener);
		}
	}

	/**
	 * Does nothing: purchases are consumed in mConsumeFinishedListener before the outcome is
	 * reported.
	 */
	public void finalizeTransaction(String transactionId)
	{
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Application.trace("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure())
			{
				Application.trace("Failed to query inventory: " + result);
				// A failed query reports nothing to native code.
				return;
			}

			Application
					.trace("Query inventory was successful. Consume all owned product.");

			List<Purchase> owned = new ArrayList<Purchase>();
			// Let's consume all that we own.
			for (String uid : inventory.getAllOwnedSkus())
			{
				Application.trace("We have " + uid
						+ ". Adding it to consume list.");
				owned.add(inventory.getPurchase(uid));
			}

			// When nothing is owned, no consume call is made.
			if (owned.size() > 0)
			{
				Application.trace("Consuming list of " + owned.size()
						+ " products.");
				mHelper.consumeAsync(owned, mConsumeMultiFinishedListener);
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Application.trace("Purchase finished. " + result
					+ ", purchase: " + purchase);
			if (result.isFailure())
			{
				Application
						.trace("Error purchasing: " + result);
				// Uses the stored id because a failed result may not come with a purchase.
				onBuyProductResult(m_productId, "", "",
						Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
			}
			else
			{
				Application.trace("Purchase successful");
				Application.trace("Purchase is " + purchase.getSku()
						+ ". Starting " + purchase.getSku() + " consumption.");
				// The outcome is reported only after consumption completes, in
				// mConsumeFinishedListener.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Application.trace("Consumption finished. " + result
					+ ", purchase: " + purchase);

			if (result.isSuccess())
			{
				Application.trace("Consumption successful. Provisioning.");

				// Key/value pairs: even indexes hold the key name and odd indexes hold its value.
				String[] pairedPlatformData = new String[4];
				pairedPlatformData[0] = "signedData";
				pairedPlatformData[1] = purchase.getOriginalJson();
				pairedPlatformData[2] = "signature";
				pairedPlatformData[3] = purchase.getSignature();

				// An empty token is sent as "na"; the token goes in the receipt argument.
				String token = "na";
				if (purchase.getToken().length() > 0)
				{
					token = purchase.getToken();
				}

				onBuyProductResult(purchase.getSku(), purchase.getOrderId(),
						token, Const.TransactionOutcome.PRODUCTBOUGHT,
						pairedPlatformData);
			}
			else
			{
				// handle error
				Application
						.trace("Error while consuming: " + result);
				onBuyProductResult(purchase.getSku(), "", "",
						Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
			}
			Application.trace("End consumption flow.");
		}
	};

	// Called when consumption of several purchases is complete
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results)
		{
			Application.trace("Consumption Multi finished for "
					+ purchases.size() + " products.");

			// Pairs purchases and results by index, so both lists must have the same order and
			// length. Owned items consumed during a refresh are therefore each reported as
			// PRODUCTBOUGHT.
			for (int i = 0; i < purchases.size(); i++)
			{
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				mConsumeFinishedListener.onConsumeFinished(purchase, result);
			}
		}
	};

	private boolean isHelperSetup()
	{
		if (!m_helperSetup)
		{
			Application
					.trace("Google Store Helper was not successfully setup. Operation canceled");
		}
		return m_helperSetup;
	}

	private void consumeOwnedProduct()
	{
		Application
				.trace("Let's get an inventory of stuff we own and consume it.");
		if (isHelperSetup())
		{
			// The inventory query is started on the UI thread, and its result goes to
			// mGotInventoryListener.
			Application.runInUiThread(new Runnable()
			{
				public void run()
				{
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int resultCode, Intent data)
	{
		Application.trace("onActivityResult(" + RC_REQUEST + "," + resultCode
				+ "," + data);

		// Results that arrive before setup are dropped, so mPurchaseFinishedListener never fires
		// for that flow.
		if (!isHelperSetup())
		{
			Application.trace("Unhandled because helper has not yet been setup.");
			return;
		}

		// Pass on the activity result to the helper for handling
		if (mHelper.handleActivityResult(RC_REQUEST, resultCode, data))
		{
			Application
					.trace(" handled by com.lorbeza.gameengineaddons.store.google.GoogleStore.");
		}
	}

	public String getKey()
	{
		//Reads the meta-data "com.lorbeza.gameengineaddons.store.google.KEY" from the main manifest file
		String key = null;
		try
		{
			// If the manifest has no meta-data block, metaData is null and the lookup throws. The
			// catch traces it, key stays null, and the check below throws.
			ApplicationInfo ai = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			key = ai.metaData.getString("com.lorbeza.gameengineaddons.store.google.KEY");
		}
		catch(Exception e)
		{
			Application.trace("Failed to get public key from meta-data : "+e.getMessage());
		}

		if(key == null){
			throw new RuntimeException("Cannot find Google Play Key in the manifest.");
		}
		
		return key;
	}
}
