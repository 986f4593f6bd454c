/*
 * Defines the base for an in-app store backend that reports its results to native code. Only one
 * Store may exist at a time: the constructor claims the static slot and destroy() frees it.
 * Subclasses do the store work in start, stop, refreshProductData, buyProduct and
 * finalizeTransaction, then call the protected on*Result methods. Those methods move the call onto
 * the UI thread and forward it to the matching native method.
 */
package com.lorbeza.gameengineaddons.store;

import android.os.Handler;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;

public abstract class Store
{
	protected final Handler m_handler;
	protected final GameActivity m_activity;
	/**
	 * Holds the live store; it is set by the constructor and cleared only by destroy().
	 */
	protected static Store s_instance = null;

	public Store(GameActivity activity)
	{
		// Building a second store before the first is destroyed throws here, before any field is
		// set.
		if (s_instance != null)
			throw new RuntimeException("Only one instance of com.lorbeza.gameengineaddons.store.Store is allowed.");
		s_instance = this;

		m_activity = activity;
		m_handler = Application.getHandler();
	}

	/**
	 * Frees the singleton slot so a new store can be built; subclass overrides must still call
	 * this.
	 */
	public void destroy()
	{
		s_instance = null;
	}
	
	public abstract void start();
	public abstract void stop();
	public abstract void refreshProductData(String[] productUids);
	public abstract void buyProduct(String productId);
	public abstract void finalizeTransaction(String transactionId);

	/**
	 * Subclasses may call these from any thread; each posts a Runnable so the native callback
	 * always runs on the UI thread.
	 */
	protected void onRefreshProductDataResult(final Product[] products)
	{
		Application.runInUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onRefreshProductData(products);
			}
		});
	}
	protected void onBuyProductResult(final String productId, final String transactionId, final String receipt, final Const.TransactionOutcome outcome, final String[] pairedPlatformData)
	{
		Application.runInUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The outcome crosses to native code as its ordinal, so reordering the
				// TransactionOutcome constants changes what native code receives.
				onBuyProduct(productId,transactionId,receipt,outcome.ordinal(),pairedPlatformData);
			}
		});
	}

	protected void onRestoreTransactionsResult(final Const.TransactionOutcome outcome)
	{
		Application.runInUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onRestoreTransactions(outcome.ordinal());
			}
		});
	}

	/**
	 * JNI binds these by name and signature, so renaming them or changing their parameters breaks
	 * the link with the native side.
	 */
	private final native void onRefreshProductData(Product[] products);
	private final native void onBuyProduct(String productID, String transactionId, String receipt, int outcome, String[] pairedPlatformData);
	private final native void onRestoreTransactions(int outcome);
}
