package com.lorbeza.gameengineaddons.store;

/**
 * A store product as the engine reads it.
 */
public class Product
{
	public enum BillingType
	{
		MANAGED
	}

	/**
	 * Public fields with Java defaults: null strings, cost 0, until filled.
	 */
	public String m_uid;
	public String m_name;
	public String m_description;
	public double m_cost;
	public String m_formattedCost;
	public BillingType m_billingType;
}
