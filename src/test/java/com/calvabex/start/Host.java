package com.calvabex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.activity.SplashScreenActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.setuppage.SetupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Robolectric as the app's host: launches an activity, runs the main looper while the app's own
 * threads work, follows each of its own activities that the app starts, answers permission prompts as a user
 * who allows them, and reports what each screen shows.
 */
public final class Host {

    private static final Set<ShadowActivity.PermissionsRequest> answered =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private Host() {
    }

    /**
     * Runs the main looper for about {@code millis} ms, letting background threads post to it; the
     * looper's clock goes on with the time, so what the app posts with a delay runs when it is due.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits up to {@code millis} ms for the activity to start another one; null if it does not. */
    public static Intent nextStarted(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            run(100);
            answerPermissionPrompt(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // a permission prompt is the system's, and answerPermissionPrompt has answered it
            if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                return next;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Starts the app at its launcher and follows it from screen to screen, tapping "continue" on
     * the setup pages, until a screen opens nothing more; each screen reached goes to
     * {@code onScreen}. Returns the last one.
     */
    public static Activity startApp(Consumer<Activity> onScreen) throws ClassNotFoundException {
        Activity screen = launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        for (int step = 0; step < 12; step++) {
            // the splash waits for the feed; the main screen for its first section's stories
            Intent next = nextStarted(screen, screen instanceof SplashScreenActivity ? 20000
                    : screen instanceof SectionFrontActivity ? 5000 : 2000);
            onScreen.accept(screen);
            Activity opened = next == null ? null : follow(next);
            if (opened != null) {
                screen = opened;
            } else if (screen instanceof SetupActivity && !screen.isFinishing()) {
                ((Button) screen.findViewById(R.id.continueButton)).performClick();
            } else {
                break;
            }
        }
        return screen;
    }

    /** Starts the activity that {@code intent} names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            System.out.println("   (opens outside the app: " + intent + ")");
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = launch(type, intent);
        run(300);
        return activity;
    }

    /** A user who allows what the app asks for. */
    public static void answerPermissionPrompt(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // as the system's answer does, the activity may ask again afterwards
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(100);
    }

    /** The texts a user sees on the activity and on any dialog it shows, in order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing()) {
                        collect(dialog.getWindow().getDecorView(), texts);
                    }
                }
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Where Robolectric draws for real (native graphics), the screen as a PNG; else nothing. */
    public static String screenshot(Activity activity, String file) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
