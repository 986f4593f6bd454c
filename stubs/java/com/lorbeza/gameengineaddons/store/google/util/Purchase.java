// Stand-in for the in-app billing helper (the Play billing service is not rebuilt): a purchase the
// player owns. The stand-in signs nothing, so the signature is empty.
package com.lorbeza.gameengineaddons.store.google.util;

public class Purchase
{
    private final String m_sku;
    private final String m_orderId;
    private final String m_token;
    private final String m_originalJson;

    /**
     * The real class parses these from the JSON.
     */
    Purchase(String sku, String orderId, String token, String originalJson)
    {
        m_sku = sku;
        m_orderId = orderId;
        m_token = token;
        m_originalJson = originalJson;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getOrderId()
    {
        return m_orderId;
    }

    public String getToken()
    {
        return m_token;
    }

    public String getOriginalJson()
    {
        return m_originalJson;
    }

    public String getSignature()
    {
        return "";
    }

    @Override
    public String toString()
    {
        return "Purchase " + m_originalJson;
    }
}
