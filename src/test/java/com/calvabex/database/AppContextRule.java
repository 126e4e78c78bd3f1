package com.calvabex.database;

import android.content.Context;
import android.content.ContextWrapper;

import com.calvabex.utils.MFApp;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Gives the app's static context (MFApp.getContext, read by UserPrefs and AppConfig) the
 * Robolectric application, without MFApp.onCreate and its Firebase and ads start-up, and opens
 * the app's database as MFApp.initApp does.
 */
public class AppContextRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        MFApp app = new MFApp();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication());
        Field context = MFApp.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        Field db = Database.class.getDeclaredField("mDatabase");
        db.setAccessible(true);
        db.set(null, null);
        Database.initDatabase(app);
    }
}
