package com.calvabex.start;

import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.calvabex.alerttable.AlertTable;
import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.audio.contentcatalogs.AudioLibrary;
import com.calvabex.database.Database;
import com.calvabex.loginmanager.SubscriptionManager;
import com.calvabex.model.LiveTVSection;
import com.calvabex.myhome_section.MyHomeSectionModel;
import com.calvabex.timeline.TimeLineHelper;
import com.calvabex.utils.ContentDataHolder;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.google.firebase.provider.FirebaseInitProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The host's part of starting the app: Android creates the manifest's content providers before the
 * application's onCreate, and Robolectric does not, so this does it (and sets the http.agent
 * property that Android sets), then hands on to MFApp. Each test's app is a new process on Android,
 * but Robolectric keeps the classes of earlier tests: what an earlier app left in the static fields
 * of the database, the section list, the timeline (the open database among it), the alert table
 * (closed by the user), the subscription check (its listeners), the audio player's track list and
 * state, and the My Home and live-TV models is dropped, and so are the stories it handed to its
 * reader, its image loader, the process's lifecycle (its started activities and observers) and the
 * androidx.startup components (WorkManager among them), which the provider then starts again.
 */
public class HostApp extends MFApp {
    @Override
    public void onCreate() {
        // set by Android for every process, not by Robolectric
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        for (Class<?> type : new Class<?>[]{Database.class, SectionHandler.class, TimeLineHelper.class, AlertTable.class,
                SubscriptionManager.class, AudioPlayerViewModel.class, AudioLibrary.class, AppInitializer.class,
                WorkManagerImpl.class, MyHomeSectionModel.class, LiveTVSection.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        if (field.get(null) instanceof SQLiteDatabase) {
                            ((SQLiteDatabase) field.get(null)).close();
                        }
                        // the type's default value: null, false or 0
                        field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // and a new process has a new ProcessLifecycleOwner: no activity started yet, no observer
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        for (Object[] value : new Object[][]{{"startedCounter", 0}, {"resumedCounter", 0}, {"pauseSent", true},
                {"stopSent", true}, {"registry", new LifecycleRegistry(owner)}}) {
            try {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(owner, value[1]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ContentDataHolder.getInstance().setContentList(null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calvabex.mflib_common.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.calvabex.mflib_common.androidx-startup");
        super.onCreate();
    }
}
