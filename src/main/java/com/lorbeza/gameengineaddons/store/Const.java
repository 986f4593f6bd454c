package com.lorbeza.gameengineaddons.store;

/**
 * Values shared with the engine; an enum's ordinal is what reaches native code.
 */
public class Const
{
	/**
	 * Native code reads the ordinal: PRODUCTBOUGHT is 0, FAILEDTOBUY is 1. Don't reorder.
	 */
	public enum TransactionOutcome
	{
		PRODUCTBOUGHT,
		FAILEDTOBUY
	}
}
