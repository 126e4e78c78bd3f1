/*
 * Checks JsonParserAlertTable.parseAlertTableData on alert feeds given as strings. Both an object
 * with an alerts array and a bare array become AlertTableItems: plain alerts, and groups that hold
 * nested alerts. Empty entries are dropped, equal feeds give equal items, and text that is not
 * JSON raises JSONException.
 */
package com.calvabex.alerttable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParserAlertTableTest {

    @Test
    public void alertTableFeedBecomesPlainAlertsAndGroups() throws Exception {
        ArrayList<AlertTableItem> alerts = JsonParserAlertTable.parseAlertTableData("{\"alerts\": ["
                + "{\"title\": \"Storm\", \"text\": \"Schools closed\", \"action\": \"scheme://section?id=10\","
                + " \"alert_bg_color\": \"#112233\", \"text_color\": \"#445566\", \"hide_bar\": true},"
                + "{\"group_id\": \"roads\", \"group_style\": 2, \"title\": \"Roads\", \"group_bg_color\": \"#EEEEEE\","
                + " \"text_color\": \"#0000FF\", \"alerts\": ["
                + "   {\"text\": \"I-40 closed\", \"action\": \"scheme://a\"},"
                + "   {\"text\": \"Bridge open\", \"text_color\": \"#00FF00\"}]}"
                + "]}");

        assertEquals(2, alerts.size());
        AlertTableItem storm = alerts.get(0);
        assertEquals("Storm", storm.getAlertTitle());
        assertEquals("Schools closed", storm.getAlertDescriptionText());
        assertEquals("scheme://section?id=10", storm.getAction());
        assertEquals("#112233", storm.getAlertBgColor());
        assertEquals("#445566", storm.getTextColor());
        // hide_bar given as the JSON boolean true reads as true.
        assertTrue(storm.isHideBar());
        // A plain alert has no group id, which tells it apart from a group.
        assertNull(storm.getGroupId());
        // Colours the feed leaves out have values Color.parseColor reads.
        assertEquals("#FFFFFF", storm.getAlertTitleColor());

        AlertTableItem roads = alerts.get(1);
        assertEquals("roads", roads.getGroupId());
        // A group_style of 2 reads as GROUP_STYLE_BUTTON.
        assertEquals(AlertTableItem.GROUP_STYLE_BUTTON, roads.getGroupStyle());
        assertEquals("#EEEEEE", roads.getGroupBgColor());
        assertEquals(2, roads.getGroupAlerts().size());
        // A group's alert takes the group's colours unless it names its own.
        assertEquals("#0000FF", roads.getGroupAlerts().get(0).getTextColor());
        assertEquals("#00FF00", roads.getGroupAlerts().get(1).getTextColor());
        // A nested alert keeps its own action rather than any group value.
        assertEquals("scheme://a", roads.getGroupAlerts().get(0).getAction());
    }

    @Test
    public void bareArrayIsReadAndEmptyEntriesAreLeftOut() throws Exception {
        ArrayList<AlertTableItem> alerts = JsonParserAlertTable.parseAlertTableData("["
                + "{\"title\": \" \", \"text\": null},"
                + "{\"group_id\": \"empty\", \"alerts\": []},"
                + "{\"text\": \"Flood watch\"}]");

        // Of the three entries only the last survives. A blank title with a null text is dropped,
        // and so is a group whose alerts array is empty.
        assertEquals(1, alerts.size());
        assertEquals("Flood watch", alerts.get(0).getAlertDescriptionText());
        // An alert without a title has a null title, and hide_bar is false when left out.
        assertNull(alerts.get(0).getAlertTitle());
        assertFalse(alerts.get(0).isHideBar());
    }

    @Test
    public void sameAlertsAreEqualSoARefreshKeepsTheRows() throws Exception {
        String feed = "[{\"title\": \"Storm\", \"text\": \"Closed\"}]";
        // Two parses of the same feed compare equal as lists, while a different text makes the
        // items unequal. This is what lets a refresh with unchanged alerts keep the existing rows.
        assertEquals(JsonParserAlertTable.parseAlertTableData(feed), JsonParserAlertTable.parseAlertTableData(feed));
        assertFalse(JsonParserAlertTable.parseAlertTableData(feed).get(0)
                .equals(JsonParserAlertTable.parseAlertTableData("[{\"title\": \"Storm\", \"text\": \"Open\"}]").get(0)));
    }

    @Test(expected = JSONException.class)
    public void feedThatIsNoJsonIsAnError() throws Exception {
        // An HTML error body is not JSON, so the parse throws instead of returning an empty list.
        JsonParserAlertTable.parseAlertTableData("<html>502</html>");
    }
}
