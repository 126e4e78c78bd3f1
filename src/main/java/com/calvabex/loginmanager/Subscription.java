package com.calvabex.loginmanager;

import android.content.Context;
import android.text.TextUtils;

import com.calvabex.database.ContentTable;
import com.calvabex.database.ProductsTable;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

/**
 * Decides whether the user may open paid content. getStatus answers with a Status ordinal, so
 * 2 (SL_SUBSCRIBED) is the only value that grants access. A user counts as subscribed only while
 * the products that the login server sent (ProductsTable) cover the content's product code.
 */
public class Subscription {

    public enum Status {
        SL_NOT_LOGGED_IN,
        SL_NOT_SUBSCRIBED,
        SL_SUBSCRIBED
    }

    /**
     * Free items, and no item at all, are open to everyone. A paid item needs the product code
     * of its section, or any product when that section names none.
     */
    public static int getStatus(Context context, ContentTable.ContentItem item) {
        if (item == null || !item.isPaid()) {
            return Status.SL_SUBSCRIBED.ordinal();
        }
        return productStatus(getProductCode(item)).ordinal();
    }

    /**
     * An empty product code means the section needs no subscription.
     */
    public static int getStatus(Context context, String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return Status.SL_SUBSCRIBED.ordinal();
        }
        return productStatus(productCode).ordinal();
    }

    /**
     * 1 when the user holds a product covering the item's section (any product for an empty
     * code), else 0, whether or not the item itself is free.
     */
    public static int getStatusForAnalytics(ContentTable.ContentItem item) {
        return getStatusForAnalytics(item == null ? "" : getProductCode(item));
    }

    public static int getStatusForAnalytics(String productCode) {
        return productStatus(productCode) == Status.SL_SUBSCRIBED ? 1 : 0;
    }

    private static String getProductCode(ContentTable.ContentItem item) {
        SectionHandler.NewsSection section = SectionHandler.getSection(item.getSectionID());
        return section == null ? "" : section.mProductCode;
    }

    private static Status productStatus(String productCode) {
        if (!(UserPrefs.isLoggedIn() || UserPrefs.getAuthorisation() || UserPrefs.isAuth0LoggedIn())) {
            return Status.SL_NOT_LOGGED_IN;
        }
        return new ProductsTable().hasValidProduct(productCode) ? Status.SL_SUBSCRIBED : Status.SL_NOT_SUBSCRIBED;
    }
}
