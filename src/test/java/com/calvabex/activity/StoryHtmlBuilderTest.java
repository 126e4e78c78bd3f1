/*
 * Stores content rows straight into ContentTable and builds a StoryHtmlBuilder for a section and
 * asset id. It checks whether a row was found, the HTML with its escaped title and its body or
 * teaser, the parsed media list and lead image. For paid rows it checks which login or subscribe
 * snippet replaces the body. The last test checks that openPhotoGallery starts the photo viewer
 * and leaves the gallery's media in MediaViewerActivity's list.
 */
package com.calvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.database.AppContextRule;
import com.calvabex.database.ContentTable;
import com.calvabex.database.Database;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryHtmlBuilderTest {

    @Rule
    public AppContextRule appContext = new AppContextRule();

    /**
     * A video with a thumbnail followed by an entry with no type: the builder must count both,
     * flag the video, type the second as photo and pick it as the lead image.
     */
    private static final String MEDIA = "[{\"type\":\"video\",\"media\":\"http://v/1.mp4\",\"thumbnail\":\"http://v/1.jpg\"},"
            + "{\"media\":\"http://p/2.jpg\",\"caption\":\"Harbour\"}]";

    /**
     * The description is always "Teaser of " plus the title, which the fallback and paywall tests
     * look for; paid is stored as given.
     */
    private void store(long sectionId, String assetId, String title, String content, String media, String icon, int paid) {
        ContentTable table = ContentTable.getInstance();
        ContentValues values = new ContentValues();
        values.put(table.KEY_CATEGORY_ID, sectionId);
        values.put(table.KEY_ASSET_ID, assetId);
        values.put(table.KEY_TITLE, title);
        values.put(table.KEY_DESCRIPTION, "Teaser of " + title);
        values.put(table.KEY_CONTENT, content);
        values.put(table.KEY_URI, "http://example.test/" + assetId);
        values.put(table.KEY_MEDIA, media);
        values.put(table.KEY_ICON_URI, icon);
        values.put(table.KEY_PAID, paid);
        table.addContent(Database.getDB(), values);
    }

    private static SectionHandler.NewsSection section(long id, int type) {
        SectionHandler.NewsSection section = new SectionHandler.NewsSection();
        section.mSectionId = id;
        section.mSectionType = type;
        return section;
    }

    @Test
    public void aStoryIsBuiltFromItsSectionRowWithItsMediaAndAnEscapedTitle() {
        store(7, "a1", "Fish & Chips <today>", "<p>Body text</p>", MEDIA, null, 0);

        StoryHtmlBuilder story = new StoryHtmlBuilder(MFApp.getContext(), section(7, SectionHandler.SectionType.LIST), "a1");
        assertTrue(story.hasContent);
        assertTrue("free story", story.isSubscribed);
        // The ampersand and angle brackets of the title are escaped as entities, while the stored
        // body HTML goes in as is.
        assertTrue(story.storyHtml.contains("Fish &amp; Chips &lt;today&gt;"));
        assertTrue(story.storyHtml.contains("<p>Body text</p>"));
        assertEquals(2, story.mediaCount);
        assertTrue(story.hasVideo);
        assertEquals("the first photo, not the video", "http://p/2.jpg", story.imgUrl);
        assertEquals("photo", story.mediaList.get(1).type);
        assertEquals("Harbour", story.mediaList.get(1).caption);

        // Rows are matched by section as well as asset id, so the same a1 under section 8 finds
        // nothing and leaves the HTML empty.
        StoryHtmlBuilder other = new StoryHtmlBuilder(MFApp.getContext(), section(8, SectionHandler.SectionType.LIST), "a1");
        assertFalse("another section's row is not this story", other.hasContent);
        assertEquals("", other.storyHtml);
    }

    @Test
    public void savedStoriesAreReadFromTheSavedTableAndAStoryWithoutBodyFallsBackToItsTeaser() {
        store(7, "b2", "Saved one", null, null, "http://p/icon.jpg", 0);
        // saveStory must succeed before the builder can find b2 through a SAVED section, whose id
        // 0 differs from the row's section 7.
        assertTrue(ContentTable.getInstance().saveStory("b2", 7));

        StoryHtmlBuilder saved = new StoryHtmlBuilder(MFApp.getContext(), section(0, SectionHandler.SectionType.SAVED), "b2");
        // With a null body hasContent is false, yet the HTML still carries the teaser.
        assertFalse(saved.hasContent);
        assertTrue(saved.storyHtml.contains("Teaser of Saved one"));
        assertEquals("the icon is the only photo", 1, saved.mediaCount);
        assertEquals("http://p/icon.jpg", saved.imgUrl);
    }

    @Test
    public void aPaidStoryTheReaderMayNotReadShowsItsTeaserAndTheLoginOrSubscribeSnippet() {
        store(7, "c3", "Paid one", "<p>Paid body</p>", null, null, 1);
        // The activity is built but not set up; it only holds the two snippets that are expected
        // after the teaser.
        StoryViewActivity reader = Robolectric.buildActivity(StoryViewActivity.class).get();
        reader.loginHtml = "<a href='_login_activity_'>Log in</a>";
        reader.subscribeHtml = "<a href='whiz:subscribe'>Subscribe</a>";

        StoryHtmlBuilder story = new StoryHtmlBuilder(reader, section(7, SectionHandler.SectionType.LIST), "c3");
        assertFalse(story.isSubscribed);
        assertFalse(story.storyHtml.contains("Paid body"));
        // Logged out, the login snippet follows the teaser directly and the paid body is left out.
        assertTrue(story.storyHtml, story.storyHtml.contains("Teaser of Paid one<a href='_login_activity_'>"));

        // Once logged in but holding no product, the reader gets the subscribe snippet in place of
        // the login one.
        UserPrefs.setLoggedIn(true);
        String noProduct = new StoryHtmlBuilder(reader, section(7, SectionHandler.SectionType.LIST), "c3").storyHtml;
        assertTrue("logged in without the product", noProduct.contains("Teaser of Paid one<a href='whiz:subscribe'>"));
    }

    @Test
    public void aGalleryOpensThePhotoViewerOnItsPhotos() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentTable.ContentItem gallery = new ContentTable.ContentItem();
        gallery.setTitle("Gallery");
        gallery.setMediaList(MEDIA);

        // The started intent is read from the shadow instead of being launched.
        PhotoViewerActivity.openPhotoGallery(activity, 7, gallery);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Gallery", started.getStringExtra("storyTitle"));
        // The media list is read from MediaViewerActivity's static getter, not from the intent.
        assertEquals(2, MediaViewerActivity.getMediaList().size());
        assertEquals("http://p/2.jpg", MediaViewerActivity.getMediaList().get(1).url);
    }
}
