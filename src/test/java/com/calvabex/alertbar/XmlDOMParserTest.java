/*
 * Checks XmlDOMParser on feed bytes. getDocument parses a UTF-8 stream into a DOM, and getValue
 * reads a child tag's text from an item element. Input that is not XML gives null instead of an
 * exception.
 */
package com.calvabex.alertbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlDOMParserTest {

    private static ByteArrayInputStream feed(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The live TV feed as NetworkHelper.getAlertBarLiveTVFeed reads it: the first item only. */
    @Test
    public void liveTVFeedItemIsRead() {
        XmlDOMParser parser = new XmlDOMParser();
        NodeList items = parser.getDocument(feed("<rss><channel><title>TV</title>"
                + "<item><title> Live at 5 </title><description><![CDATA[http://host/live.m3u8]]></description>"
                + "<link>http://host/share</link><paid>1</paid></item>"
                + "<item><title>Older</title></item></channel></rss>")).getElementsByTagName("item");

        Element first = (Element) items.item(0);
        assertEquals(2, items.getLength());
        // The title's surrounding spaces are trimmed, and the CDATA description comes back as
        // plain text.
        assertEquals("Live at 5", parser.getValue(first, "title"));
        assertEquals("http://host/live.m3u8", parser.getValue(first, "description"));
        assertEquals("http://host/share", parser.getValue(first, "link"));
        assertEquals("1", parser.getValue(first, "paid"));
        // A tag the item lacks reads as empty, which the feed reader treats as not paid.
        assertEquals("", parser.getValue((Element) items.item(1), "paid"));
    }

    @Test
    public void feedThatIsNoXmlGivesNoDocument() {
        // A JSON body makes getDocument return null, so a caller must check for null before
        // calling getElementsByTagName on the result.
        assertNull(new XmlDOMParser().getDocument(feed("{\"not\": \"xml\"}")));
    }
}
