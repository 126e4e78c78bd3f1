/*
 * Checks that a PushData put in an intent extra survives a round trip through a Parcel with its
 * type, section, story URL and nested story intact. The extras are written to a parcel, the parcel
 * is rewound, and a new Bundle is read from it, as happens when an intent crosses to the handler
 * activity.
 */
package com.calvabex.pushnotification;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.calvabex.database.ContentTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushDataTest {

    /** The "PUSH-DATA" extra crosses a parcel, and PushNotificationHandlerActivity reads it back. */
    @Test
    public void pushDataReachesTheHandlerThroughTheIntent() {
        PushData data = new PushData();
        data.pushType = 4;
        data.sectionId = 10;
        data.storyUrl = "http://127.0.0.1/story1.html";
        data.title = "Breaking";
        ContentTable.ContentItem story = new ContentTable.ContentItem();
        story.setTitle("Story 1");
        data.pushStory = story;

        // putExtra stores the PushData as a Serializable under the "PUSH-DATA" key.
        Intent intent = new Intent().putExtra("PUSH-DATA", data);
        Parcel parcel = Parcel.obtain();
        // The extras are flattened into the parcel, so what is read back below is a new copy
        // rather than the same object.
        intent.getExtras().writeToParcel(parcel, 0);
        // The read starts from the beginning of the parcel, where the write began.
        parcel.setDataPosition(0);
        Bundle extras = Bundle.CREATOR.createFromParcel(parcel);
        // The bundle needs a class loader that can find PushData before it can deserialize the
        // extra.
        extras.setClassLoader(PushData.class.getClassLoader());

        // The nested ContentItem comes back with its title, so it is serialized along with
        // PushData.
        PushData read = (PushData) extras.getSerializable("PUSH-DATA");
        assertEquals(4, read.getPushType());
        assertEquals(10, read.sectionId);
        assertEquals("http://127.0.0.1/story1.html", read.getStoryUrl());
        assertEquals("Story 1", read.pushStory.getTitle());
    }
}
