/*
 * Static helpers for activities and views: soft keyboard control, link span rewriting, dp
 * conversion, HTML parsing, version lookup, animated activity start, theming, and the unit and
 * scale logic for the speed circle. The helpers share no state apart from the public Random. The
 * keyboard helpers get the input service through the application context rather than the view's.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

public class Utils {
    public static Random random = new Random();

    public static void showKeyboard(View sourceView) {
        InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(sourceView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View sourceView) {
        InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(sourceView.getWindowToken(), 0);
        }
    }

    /**
     * Copies the text and swaps every URLSpan for a LinkSpan with the same URL, range and flags,
     * so link taps reach linkListener rather than the default URL handling. Each old span is
     * removed before the new one is set at its range.
     */
    public static Spannable addLinkListeners(Spanned spanned, LinkSpan.LinkListener linkListener) {
        Spannable spannable = new SpannableString(spanned);
        URLSpan [] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            int flags = spannable.getSpanFlags(urlSpan);

            spannable.removeSpan(urlSpan);
            spannable.setSpan(new LinkSpan(urlSpan.getURL(), linkListener), start, end, flags);
        }
        return spannable;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned contentSpanned;
        // the flags overload only exists from Android N on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentSpanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            contentSpanned = Html.fromHtml(html);
        }
        return contentSpanned;
    }

    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int getScreenWidth() {
        // Uses the system resources, so the width comes from the default display metrics and needs
        // no context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getAppVersionName(Context context) {
        // Returned unchanged when the package lookup throws NameNotFoundException or
        // NullPointerException; both are only logged as warnings.
        String versionName = "unknown";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Utils", e);
        } catch (NullPointerException e) {
            Log.w("Utils", e);
        }

        return versionName;
    }

    public static void startActivityWithTransition(Context context, Intent intent, boolean animate) {
        // A null options bundle starts the activity with the default transition. With animate set,
        // the slide-from-right and slide-to-left animations are used.
        Bundle bundle = null;
        if (animate) {
            bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle();
        }
        ContextCompat.startActivity(context, intent, bundle);
    }

    /** Whether the GPS location provider is switched on. */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        // True only while the fragment is added and not detached.
        return !fragment.isDetached() && fragment.isAdded();
    }

    /**
     * Picks the unit from the raw speed and scales both the value and the maximum to match, taking
     * maxCircleValue in the middle unit. Below 1000 the raw number is shown, with the maximum
     * times 1000. Below 1,000,000 the speed is divided by 1000, so 25000 shows 25 against the
     * maximum as given. Above that it is divided by 1,000,000 and the maximum by 1000. With
     * animateCircle false, only the format, maximum and unit change.
     */
    public static void updateSpeedCircle(Context context, Circle circle, float maxCircleValue, long speedBps, boolean animateCircle) {
        if (speedBps < 1000F) {
            // display value in kbps
            circle.setNumberFormat(NumberFormat.getIntegerInstance(Locale.US));
            String unit = context.getString(R.string.kbps);
            circle.setMaxValue(maxCircleValue * 1000f);
            circle.setUnit(unit);

            if (animateCircle) {
                circle.animateValue(speedBps);
            }
        } else if (speedBps < 1E6F) {
            // display value in mbps
            float value = speedBps / 1000F;
            // From 100 in this unit, e.g. 250000 giving 250, the circle switches to its one-digit
            // format; below 100 it calls updateNumberFormat instead.
            if (value >= 100) {
                circle.setOneDigitFormat();
            } else {
                circle.updateNumberFormat();
            }
            String unit = context.getString(R.string.mbps);
            circle.setMaxValue(maxCircleValue);
            circle.setUnit(unit);

            if (animateCircle) {
                circle.animateValue(value);
            }
        } else {
            // display value in gbps
            float value = speedBps / 1E6F;
            if (value >= 100) {
                // whole numbers from 100 up
                circle.setOneDigitFormat();
            } else {
                circle.updateNumberFormat();
            }

            maxCircleValue = maxCircleValue / 1000;
            String unit = context.getString(R.string.gbps);
            circle.setMaxValue(maxCircleValue);
            circle.setUnit(unit);

            if (animateCircle) {
                circle.animateValue(value);
            }
        }
    }

    public static void applyTheme(Activity activity) {
        // When the preference is unset, NORMAL's value is used.
        AppPreferences.Theme selectedTheme = AppPreferences.Theme.getSelectedThemeFromValue(
                AppPreferences.getInstance().getPreferences().getInt("pref_selected_theme",
                AppPreferences.Theme.NORMAL.getValue()));
        // Chooses by ordinal: the first Theme constant sets AppTheme, the second the red
        // colour-blind theme, and any later ordinal leaves the activity's theme unchanged.
        switch (selectedTheme.ordinal()) {
            case 0:
                activity.setTheme(R.style.AppTheme);
                break;
            case 1:
                activity.setTheme(R.style.AppTheme_ColorBlind_Red);
                break;
        }
    }

}
