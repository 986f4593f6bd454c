// Stand-in for the in-app billing helper (the Play billing service is not rebuilt): the purchases
// owned, by sku.
package com.lorbeza.gameengineaddons.store.google.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * It holds no SkuDetails, unlike the real Inventory.
 */
public class Inventory
{
    private final Map<String, Purchase> m_purchases;

    Inventory(Map<String, Purchase> purchases)
    {
        m_purchases = purchases;
    }

    public List<String> getAllOwnedSkus()
    {
        return new ArrayList<String>(m_purchases.keySet());
    }

    public Purchase getPurchase(String sku)
    {
        return m_purchases.get(sku);
    }
}
