/*
 * Checks Subscription.getStatus and getStatusForAnalytics against login state and the stored
 * products. loginAnswer marks the user authorised and stores a login answer's product array
 * through ProductsTable, as LoginManager does. In the tests, free items, a null item and an empty
 * code all give 2, and paid content gives 0 before login. After login, paid content with no
 * product gives 1. A current product gives 2, while an expired, dropped or deleted one gives 1.
 */
package com.calvabex.loginmanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.calvabex.database.AppContextRule;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ProductsTable;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionTest {

    @Rule
    public AppContextRule appContext = new AppContextRule();

    /**
     * Unix time in seconds, one year (365 × 24 × 3600 = 31,536,000 s) past the moment the class
     * loads; LAST_YEAR is the same distance before it.
     */
    private static final long NEXT_YEAR = System.currentTimeMillis() / 1000L + 365L * 24 * 3600;
    private static final long LAST_YEAR = System.currentTimeMillis() / 1000L - 365L * 24 * 3600;

    /** Stores the products of a login answer {"result":1,"response":[…]} as LoginManager does. */
    private void loginAnswer(String response) throws Exception {
        UserPrefs.setAuthorisation(true);
        // Only the "response" array is read, so "result" may be the string "1" or the number 1.
        new ProductsTable().addProducts(new JSONObject(response).getJSONArray("response"));
    }

    /**
     * A content item in section 10; only its paid flag differs between calls.
     */
    private static ContentTable.ContentItem story(boolean paid) {
        ContentTable.ContentItem item = new ContentTable.ContentItem();
        item.setIsPaid(paid);
        item.setSectionId(10);
        return item;
    }

    @Test
    public void freeContentIsOpenAndPaidContentNeedsTheServersProduct() throws Exception {
        Context context = MFApp.getContext();
        // Free content, a null item and an empty product code all give 2, with no login.
        assertEquals(2, Subscription.getStatus(context, story(false)));
        assertEquals(2, Subscription.getStatus(context, (ContentTable.ContentItem) null));
        assertEquals(2, Subscription.getStatus(context, ""));

        // Before login, a paid story gives the not-logged-in ordinal, and a product code gives 0.
        assertEquals(Subscription.Status.SL_NOT_LOGGED_IN.ordinal(), Subscription.getStatus(context, story(true)));
        assertEquals(0, Subscription.getStatus(context, "NEWS"));

        UserPrefs.setLoggedIn(true);
        assertEquals(Subscription.Status.SL_NOT_SUBSCRIBED.ordinal(), Subscription.getStatus(context, story(true)));
        // Logged in but without the product, the analytics status is 0.
        assertEquals(0, Subscription.getStatusForAnalytics(story(true)));

        // NEWS expires next year, so it grants access until then.
        loginAnswer("{\"result\":\"1\",\"response\":[{\"product_code\":\"NEWS\",\"expire_date\":" + NEXT_YEAR + "}]}");
        assertEquals(2, Subscription.getStatus(context, "NEWS"));
        assertEquals(2, Subscription.getStatus(context, story(true)));
        assertEquals(1, Subscription.getStatusForAnalytics("NEWS"));
        // A logged-in user without the SPORTS product gets 1.
        assertEquals(1, Subscription.getStatus(context, "SPORTS"));
    }

    @Test
    public void expiredOrWithdrawnProductsGiveNoAccess() throws Exception {
        Context context = MFApp.getContext();
        // An expire_date in the past gives 1 both for the code and for a paid story.
        loginAnswer("{\"result\":1,\"response\":[{\"product_code\":\"NEWS\",\"expire_date\":" + LAST_YEAR + "}]}");
        assertEquals(1, Subscription.getStatus(context, "NEWS"));
        assertEquals(1, Subscription.getStatus(context, story(true)));

        // A bare product code string with no expiry date is enough to grant access.
        loginAnswer("{\"result\":1,\"response\":[\"NEWS\"]}");
        assertEquals(2, Subscription.getStatus(context, "NEWS"));

        // A later answer is the whole product list: what it no longer holds is gone.
        loginAnswer("{\"result\":1,\"response\":[{\"product_code\":\"SPORTS\"}]}");
        assertEquals(1, Subscription.getStatus(context, "NEWS"));

        // With the table emptied, no product code grants access.
        new ProductsTable().deleteAll();
        assertEquals(1, Subscription.getStatus(context, "SPORTS"));
    }
}
