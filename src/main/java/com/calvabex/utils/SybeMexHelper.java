/*
 * Bridges to an optional weather SDK class found only by name at runtime, so nothing here links to
 * it at compile time. Each entry point reads the use_baron boolean resource and returns false when
 * it is off; otherwise it loads the class with Class.forName, finds a public method by name and
 * exact parameter types, and invokes it. Reflection failures, including exceptions thrown inside
 * the SDK method, are printed and turned into a false return. The target methods must be static,
 * because the Class object is passed as the receiver, which Method.invoke ignores only for static
 * methods.
 */
package com.calvabex.utils;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SybeMexHelper {
    /**
     * Must match the SDK class's fully qualified name exactly; a mismatch shows up only as false
     * returns and printed ClassNotFoundExceptions.
     */
    private static String BARON_CLASS_NAME = "com.calvabex.baronweatherlib.SybeMex";

    /**
     * Returns true only when the flag is on and the class loads; it does not call into the SDK or
     * check that any of its methods exist.
     */
    public static boolean isBaronSdkAvailable(Context context) {
        boolean use_baron = context.getResources().getBoolean(R.bool.use_baron);
        if (!use_baron) {
            Log.e("SybeMexHelper", "Baron NOT enabled for this app. Please enable 'use_baron' flag in app_globals.xml");
            return false;
        }

        try {
            // Class.forName also runs the class's static initializers, so this check is not free
            // of SDK side effects.
            Class.forName(BARON_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Set up various baron related items.
     */
    public static boolean initialize(Context context) {
        boolean use_baron = context.getResources().getBoolean(R.bool.use_baron);
        if (!use_baron) {
            Log.e("SybeMexHelper", "Baron NOT enabled for this app. Please enable 'use_baron' flag in app_globals.xml");
            return false;
        }

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            // getMethod finds only public methods, so setAccessible(true) below does not widen the
            // lookup; a missing or non-public method raises NoSuchMethodException and the call
            // returns false.
            Method initializeSdk = baronClass.getMethod("initializeSdk", Context.class);
            initializeSdk.setAccessible(true);
            // The SDK is initialized before its version is read; if initializeSdk throws, the
            // InvocationTargetException skips version reporting and returns false.
            initializeSdk.invoke(baronClass, context);

            Method getVersionName = baronClass.getMethod("getVersionName");
            getVersionName.setAccessible(true);
            // The result is cast to String, so getVersionName must return a String; a null result
            // is passed on to the analytics property and log as is.
            String sdkVersion = (String) getVersionName.invoke(baronClass);
            FBAnalytics.setUserProperty("BaronSdkVersion", sdkVersion);
            Utils.log("BaronSdkVersion: " + sdkVersion);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    public static boolean beginStartup(FragmentActivity activity) {
        boolean use_baron = activity.getResources().getBoolean(R.bool.use_baron);
        // Unlike the two methods above, this and the later flag checks return false without
        // logging.
        if (!use_baron) {
            return false;
        }

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            // Parameter types must match the SDK's declaration exactly, here FragmentActivity, or
            // the lookup fails.
            Method method = baronClass.getMethod("beginStartup", FragmentActivity.class);
            method.setAccessible(true);
            method.invoke(baronClass, activity);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        // true means only that the SDK method was found and returned without throwing; nothing it
        // returns is examined.
        return true;
    }

    public static boolean addGPSListener(FragmentActivity activity) {
        boolean use_baron = activity.getResources().getBoolean(R.bool.use_baron);
        if (!use_baron) {
            return false;
        }

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            Method method = baronClass.getMethod("addGPSListener", FragmentActivity.class);
            method.setAccessible(true);
            method.invoke(baronClass, activity);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Unlike the other bridges, this one skips the use_baron check and returns nothing, so with
     * the flag off it still attempts the lookup and only prints a trace if the class is absent.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            // int.class, String[].class and int[].class are given so getMethod matches the
            // primitive and array signature exactly.
            Method method = baronClass.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
            method.setAccessible(true);
            // requestCode is boxed to Integer and unboxed by invoke; each array travels as a
            // single element of the argument array.
            method.invoke(baronClass, requestCode, permissions, grantResults);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup-and-invoke pattern as addGPSListener, calling the SDK's removeGPSListener with
     * the activity.
     */
    public static boolean removeGPSListener(FragmentActivity activity) {
        boolean use_baron = activity.getResources().getBoolean(R.bool.use_baron);
        if (!use_baron) {
            return false;
        }

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            Method method = baronClass.getMethod("removeGPSListener", FragmentActivity.class);
            method.setAccessible(true);
            method.invoke(baronClass, activity);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * airportCodeIcao is passed through unchecked, so a null or empty code reaches the SDK as is.
     */
    public static boolean launchForecastActivity(Context context, String airportCodeIcao) {
        boolean use_baron = context.getResources().getBoolean(R.bool.use_baron);
        if (!use_baron) {
            return false;
        }

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            Method method = baronClass.getMethod("launchForecastActivity", Context.class, String.class);
            method.setAccessible(true);
            method.invoke(baronClass, context, airportCodeIcao);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same pattern with a single Context argument, matching launchAlertsActivity(Context).
     */
    public static boolean launchAlertsActivity(Context context) {
        boolean use_baron = context.getResources().getBoolean(R.bool.use_baron);
        if (!use_baron) {
            return false;
        }

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            Method method = baronClass.getMethod("launchAlertsActivity", Context.class);
            method.setAccessible(true);
            method.invoke(baronClass, context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean launchMapActivity(Context context, String airportCodeIcao) {
        boolean use_baron = context.getResources().getBoolean(R.bool.use_baron);
        if (!use_baron) {
            return false;
        }

        try {
            Class baronClass = Class.forName(BARON_CLASS_NAME);
            // Signature (Context, String) mirrors launchForecastActivity; only the SDK method name
            // differs.
            Method method = baronClass.getMethod("launchMapActivity", Context.class, String.class);
            method.setAccessible(true);
            method.invoke(baronClass, context, airportCodeIcao);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
