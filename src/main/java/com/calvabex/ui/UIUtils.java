package com.calvabex.ui;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.snackbar.Snackbar;
import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;

/**
 * Static helpers that paint views in the publication's app colour (MFApp.getAppColor) and show
 * common screen elements.
 */
public class UIUtils {

    /**
     * WebView text sizes 1..5 of the older font setting, as text zoom percentages.
     */
    private static final int[] TEXT_ZOOM_STEPS = {50, 75, 100, 150, 200};

    private UIUtils() {
    }

    /**
     * Tints the view in the app colour: text of a TextView (buttons, switches and check boxes also
     * get their button tint), the image of an ImageView, the progress of a ProgressBar (and a
     * SeekBar's thumb).
     */
    public static void setAppColor(View view) {
        if (view == null) {
            return;
        }
        int color = MFApp.getAppColor();
        ColorStateList tint = ColorStateList.valueOf(color);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setButtonTintList(tint);
            }
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            progressBar.setIndeterminateTintList(tint);
            progressBar.setProgressTintList(tint);
            if (view instanceof android.widget.SeekBar) {
                ((android.widget.SeekBar) view).setThumbTintList(tint);
            }
        } else {
            view.setBackgroundTintList(tint);
        }
    }

    /**
     * Makes a tappable row or button show the app colour while pressed: a translucent app-colour
     * background, and app-coloured text on a TextView.
     */
    public static void setAppColorStateList(View view) {
        if (view == null) {
            return;
        }
        int color = MFApp.getAppColor();
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ColorUtils.setAlphaComponent(color, 0x40)));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        view.setBackground(background);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                    new int[]{color, textView.getCurrentTextColor()}));
        }
    }

    /**
     * A snackbar that stays until the user taps its dismiss action.
     */
    public static Snackbar showSnackbarWithDismissAction(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(android.R.string.ok, v -> snackbar.dismiss());
        snackbar.setActionTextColor(MFApp.getAppColor());
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackbarWithAutoDismiss(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    public static boolean isLandscape() {
        return MFApp.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * textSize is a zoom percentage (80, 100, 120 ... from the font setting); the older setting's
     * sizes 1..5 are mapped to the zoom steps smallest..largest.
     */
    public static void setWebViewTextSize(WebSettings webSettings, int textSize) {
        if (textSize >= 1 && textSize <= TEXT_ZOOM_STEPS.length) {
            textSize = TEXT_ZOOM_STEPS[textSize - 1];
        }
        if (textSize > 0) {
            webSettings.setTextZoom(textSize);
        }
    }

    /**
     * Dark when its luminance is below the middle, so white text reads better on it.
     */
    public static boolean isColorDark(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * Opens the main screen on top of a cleared task.
     */
    public static void launchSectionFront(Context context) {
        Intent intent = new Intent(context, SectionFrontActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isKindleFire() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("KF");
    }

    /**
     * The weather widget is shown only when a weather feed is configured and the screen has the
     * widget's layout.
     */
    public static boolean canShowWeatherWidgetOnSectionFront(Context context) {
        return !TextUtils.isEmpty(AppConfig.getWeatherUrl()) && context instanceof Activity
                && ((Activity) context).findViewById(R.id.weatherLayout) != null;
    }

    /**
     * Whether the device supports picture-in-picture and the user allows it for this app.
     */
    public static boolean checkPiPPermission(Activity activity) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Header background in the app colour; the banner image keeps its own colours.
     */
    public static void paintBanner(ImageView bannerImage, View header) {
        if (header != null) {
            header.setBackgroundColor(MFApp.getAppColor());
        }
        if (bannerImage != null) {
            bannerImage.clearColorFilter();
        }
    }

    /**
     * Round outline in the app colour around a toolbar button.
     */
    public static void setStroke(ImageButton button) {
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(GradientDrawable.OVAL);
        outline.setColor(Color.TRANSPARENT);
        outline.setStroke(2, MFApp.getAppColor());
        button.setBackground(outline);
    }

    /**
     * Background that shows the app colour while pressed or selected.
     */
    public static Drawable getSelectorDrawable(Context context) {
        StateListDrawable selector = new StateListDrawable();
        ColorDrawable highlight = new ColorDrawable(MFApp.getAppColor());
        selector.addState(new int[]{android.R.attr.state_pressed}, highlight);
        selector.addState(new int[]{android.R.attr.state_selected}, highlight);
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }

    /**
     * Shows a clear icon at the end of a non-empty field; tapping it empties the field.
     */
    public static void setEditTextClearButtonListener(EditText editText) {
        Drawable clear = editText.getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        Runnable update = () -> editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                editText.length() > 0 ? clear : null, null);
        update.run();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        editText.setOnTouchListener((v, event) -> {
            Drawable end = editText.getCompoundDrawablesRelative()[2];
            if (end != null && event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() >= editText.getWidth() - editText.getPaddingEnd() - end.getIntrinsicWidth()) {
                editText.setText("");
                return true;
            }
            return false;
        });
    }
}
