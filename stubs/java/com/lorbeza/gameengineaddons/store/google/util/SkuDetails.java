// Stand-in for the in-app billing helper (the Play billing service is not rebuilt): a product's
// details, read from the service's JSON.
package com.lorbeza.gameengineaddons.store.google.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    private final String m_sku;
    private final String m_price;
    private final String m_title;
    private final String m_description;

    public SkuDetails(String json) throws JSONException
    {
        JSONObject object = new JSONObject(json);
        // This throws when productId is missing, where the real class gives an empty string.
        m_sku = object.getString("productId");
        m_price = object.optString("price");
        m_title = object.optString("title");
        m_description = object.optString("description");
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getPrice()
    {
        return m_price;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getDescription()
    {
        return m_description;
    }
}
