/*
 * Static helpers shared by the app's screens. They format dates, times, money, volumes and mileage
 * using format strings cached from shared preferences, and switch the resource locale to the
 * preferred language. They also show and hide the pop-up application menu, the about window and a
 * single progress dialog, each held in a static field. refreshPreferences must run before
 * toDateString, because it loads the month names that toDateString substitutes. The menu's click
 * handler uses the context and layout saved by the last applicationMenuShow call.
 */
package com.dratalio.android.cartool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Common {

    private static final String TAG = "Common___ ";
    private static final boolean DEBUG = false;

    //app menu location
    public final static int APPMENU_TOPRIGHT = 1;
    public final static int APPMENU_BOTTOMCENTER = 2;
    public static final int APPMENU_TOPMARGIN = 80;
    public static final int APPMENU_BOTTOMMARGIN = 20;
    /**
     * Only one application menu exists at a time; each show call overwrites these, and dismiss
     * clears the window reference.
     */
    private static PopupWindow applicationMenu;
    private static Context appmenuContext;
    private static View applicationMenuLayout;

    public static final boolean[] menuitemsCarList = {true, true, true, true, true, true};
    public static boolean[] enabledMenuItems = {true, true, true, true, true, true};

    /**
     * Alpha given by enableView to a disabled view.
     */
    public static final float DISABLED_ALPHA = 0.3F;

    /**
     * Holds only the most recent dialog, so progressDialogSetMsg and progressDialogDismiss act on
     * that one.
     */
    private static ProgressDialog pDialog;

    public static final String PREF_FIRST_LAUNCH = "firstlaunch";
    public static final String PREF_LANGCHANGED = "langchanged";

    public static final int RECORD_DELETE = -1;
    public static final int RECORD_NEW = 0;
    public static final int RECORD_UPDATE = 1;
    public static final String RECORD_ACTION = "recaction";
    public static final String RECORD_ID = "recordid";

    public static final String FORMAT_DATE_DEF = "dd.MM.yy";
    public static final String FORMAT_TIME_DEF = "HH:mm";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; onlyDate truncates on this unit.
     */
    private static final long millisecondsInDay = 24 * 60 * 1000 * 60;
    /**
     * These start at the defaults and are replaced by refreshPreferences; the full format is
     * always the date format, a space, then the time format.
     */
    private static String formatDateStr = FORMAT_DATE_DEF;
    private static String formatTimeStr = FORMAT_TIME_DEF;
    private static String fullDateTimeFormatStr = "dd.MM.yy HH:mm";
    /**
     * Null until refreshPreferences loads it from resources.
     */
    private static String[] monthShortNames;
    public static final String CURRENCY_KEY_DEF = "LC";
    private static String localCurrencyKey = CURRENCY_KEY_DEF;

    /**
     * Truncates the local time to its day, using the default zone's offset at that instant. For
     * example, with a +3 h offset, 22:00 UTC is 01:00 local of the next day, whose midnight is
     * 21:00 UTC.
     */
    public static Date onlyDate(Date dateTime) {
        long millsec = dateTime.getTime();
        long offset = TimeZone.getDefault().getOffset(millsec);
        // Adding the offset moves to local wall time, integer division drops the time of day, and
        // subtracting the offset returns to a UTC instant.
        return new Date((millsec + offset) / millisecondsInDay * millisecondsInDay - offset);
    }

    public static String toFullDateString(Date dateTime) {
        if (dateTime == null) return "";
        SimpleDateFormat df = new SimpleDateFormat(fullDateTimeFormatStr);
        return df.format(dateTime);
    }

    public static String toDateString(Date dateTime) {
        if (dateTime == null) return "";
        SimpleDateFormat df = new SimpleDateFormat(formatDateStr);
        String strDate = df.format(dateTime);
        //занимаемся локализацией
        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);
        int monthIndex = c.get(Calendar.MONTH);
        // Any run of three ASCII letters in the formatted text, such as a month abbreviation from
        // an "MMM" pattern, is replaced by the localized short name for the month. For example,
        // with "dd MMM yy", March formats as "12 Mar 24" and "Mar" becomes element 2 of the array.
        // Formats with only numbers are left unchanged.
        strDate = strDate.replaceAll("[a-zA-Z]{3}", monthShortNames[monthIndex]);
        return strDate;
    }

    public static String toTimeString(Date dateTime) {
        if (dateTime == null) return "";
        SimpleDateFormat df = new SimpleDateFormat(formatTimeStr);
        return df.format(dateTime);
    }

    public static String currencyString() {
        return localCurrencyKey;
    }

    public static SharedPreferences refreshPreferences(Context context) {
        return refreshPreferences(context, null, false);
    }

    public static SharedPreferences refreshPreferences(Context context, SharedPreferences prefs) {
        return refreshPreferences(context, prefs, false);
    }

    public static SharedPreferences refreshPreferences(Context context, SharedPreferences prefs, boolean needRestartActivity) {
        // Without a preferences object, the default shared preferences are used.
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        formatDateStr = prefs.getString(context.getString(R.string.pref_dateformat_key), FORMAT_DATE_DEF);
        formatTimeStr = prefs.getString(context.getString(R.string.pref_timeformat_key), FORMAT_TIME_DEF);
        fullDateTimeFormatStr = formatDateStr + " " + formatTimeStr;
        monthShortNames = context.getResources().getStringArray(R.array.month_sh_name);
        localCurrencyKey = prefs.getString(context.getString(R.string.pref_currency_key), CURRENCY_KEY_DEF);
        Resources resources = context.getResources();
        String localeLang = resources.getConfiguration().locale.getLanguage();
        String prefLang = prefs.getString(context.getString(R.string.pref_language_key), "en");
        // The locale is changed only when the current resource language differs from the stored
        // one, which defaults to "en" when nothing is stored.
        if (!localeLang.equals(prefLang)) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = new Locale(prefLang.toLowerCase());
            resources.updateConfiguration(config, metrics);
        }

        // With the flag set and a restart requested, the context must be an Activity, or the cast
        // fails. The activity is finished and started again from its own intent so that its views
        // are rebuilt with the new locale. The flag is then cleared with a synchronous commit, so
        // the next refresh does not restart again.
        if ((prefs.getBoolean(PREF_LANGCHANGED, false)) && needRestartActivity) {
            Activity activity = (Activity) context;
            //перезапускаем активити
            Intent intent = activity.getIntent();
            activity.finish();
            context.startActivity(intent);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_LANGCHANGED, false);
            editor.commit();
        }
        return prefs;
    }

    /**
     * The new language is compared with the stored preference, not with the current locale. The
     * resource configuration is updated only when they differ, and true is returned in that case.
     * The preference itself is not written here.
     */
    public static boolean setLanguage(Context context, String newLang) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefLang = prefs.getString(context.getString(R.string.pref_language_key), "en");
        if (!prefLang.equals(newLang)) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            LogD(TAG, "pref: " + prefLang + "   locale:" + config.locale + " langKey:" + newLang);
            config.locale = new Locale(newLang.toLowerCase());
            resources.updateConfiguration(config, metrics);
            return true;
        }
        return false;
    }

    public static boolean isFirstLaunch(Context context) {
        // The default is true, so this reports a first launch until something stores false under
        // the key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public static void showInfo(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void showInfoLong(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    /**
     * A null or empty message hides the view, leaving no gap; any other message is shown in it.
     */
    public static void showError(TextView textView, String error) {
        if (error != null && error.length() > 0) {
            textView.setText(error);
            textView.setVisibility(View.VISIBLE);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The alpha is set only on the given view. Only its direct children are enabled or disabled,
     * so deeper descendants keep their own enabled state.
     */
    public static void enableView(View layout, boolean enabled) {
        layout.setEnabled(enabled);
        layout.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
        if ((layout instanceof ViewGroup)) {
            ViewGroup l = (ViewGroup) layout;
            for (int i = 0; i < l.getChildCount(); i++) {
                l.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * Returns the expression itself. When false, the layout becomes INVISIBLE (it keeps its space)
     * if goToInvisible is set, and GONE otherwise.
     */
    public static boolean visibilityByexpression(boolean expression, LinearLayout layout, boolean goToInvisible) {
        if (expression) {
            layout.setVisibility(View.VISIBLE);
            return true;
        } else {
            if (goToInvisible) layout.setVisibility(View.INVISIBLE);
            else layout.setVisibility(View.GONE);
            return false;
        }
    }

    public static boolean visibleByValue(double value, LinearLayout layout, boolean invisible) {
        // Only a strictly positive value shows the layout; zero or a negative value hides it.
        return visibilityByexpression(value > 0, layout, invisible);
    }

    public static boolean visibleByValue(double value, LinearLayout layout) {
        return visibleByValue(value, layout, false);
    }

    /**
     * Zero and negative distances give an empty string, so blank fields stay blank. The number is
     * formatted with the default locale.
     */
    public static String odometer2string(long distance) {
        return distance > 0 ? String.format("%d", distance) : "";
    }

    public static String volume2string(double volume) {
        // Locale.ROOT always gives a '.' decimal point and two places, for example 3.456 becomes
        // "3.46"; zero or a negative value gives "".
        return volume > 0.0 ? String.format(Locale.ROOT, "%.2f", volume) : "";
    }

    public static String money2string(double val) {
        return val > 0.0 ? String.format(Locale.ROOT, "%.2f", val) : "";
    }

    public static String consumption2string(double val) {
        // NaN, zero and negative values all give an empty string.
        return (val > 0.0) && (!Double.isNaN(val)) ? String.format(Locale.ROOT, "%.2f", val) : "";
    }

    public static void LogD(String TAG, String msg) {
    }

    public static void applicationMenuShow(final Context context, int position) {
        // Saved for the click listener, which starts the chosen activity from this context.
        appmenuContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        applicationMenuLayout = layoutInflater.inflate(R.layout.application_menu, null);
        applicationMenu = new PopupWindow(applicationMenuLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A 1x1 bitmap drawable is set as the background before the popup is shown.
        applicationMenu.setBackgroundDrawable(new BitmapDrawable(context.getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        applicationMenu.setOutsideTouchable(false);
        applicationMenu.setFocusable(true);

        LinearLayout ll = applicationMenuLayout.findViewById(R.id.about_ll);
        ll.setOnClickListener(onApplicationMenuItemClick);
        ll = applicationMenuLayout.findViewById(R.id.settings_ll);
        ll.setOnClickListener(onApplicationMenuItemClick);
        final LinearLayout help_ll = applicationMenuLayout.findViewById(R.id.help_ll);
        help_ll.setOnClickListener(onApplicationMenuItemClick);
        final LinearLayout export_ll = applicationMenuLayout.findViewById(R.id.exportimport_ll);
        export_ll.setOnClickListener(onApplicationMenuItemClick);
        final LinearLayout calculator_ll = applicationMenuLayout.findViewById(R.id.calculator_ll);
        calculator_ll.setOnClickListener(onApplicationMenuItemClick);
        // The entry for the screen that is already open is greyed out and disabled; when the
        // context is none of these three screens, every entry stays enabled.
        if (context instanceof UConverter) enableView(calculator_ll, false);
        else if (context instanceof Help) enableView(help_ll, false);
        else if (context instanceof ExportImportActivity) enableView(export_ll, false);

        // Measuring with unspecified specs gives the popup's natural size before it is shown,
        // which the top-right placement needs.
        applicationMenuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popWinWidth = applicationMenuLayout.getMeasuredWidth();
        int popWinHeight = applicationMenuLayout.getMeasuredHeight();
        int x = 0;
        int y = 0;
        final int gravity;
        int screenWidth, screenHeight;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        switch (position) {
            case APPMENU_BOTTOMCENTER:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                y = APPMENU_BOTTOMMARGIN;
                break;
            case APPMENU_TOPRIGHT:
                gravity = Gravity.NO_GRAVITY;
                // Right-aligns the popup on the screen, for example 1080 - 400 = 680 for a
                // 400-pixel-wide menu on a 1080-pixel screen.
                x = screenWidth - popWinWidth;
                y = APPMENU_TOPMARGIN;
                break;
            default:
                // An unknown position shows the popup with no gravity at 0,0.
                gravity = 0;
                break;
        }
        final int fx = x;
        final int fy = y;

        // The Handler posts to the calling thread's looper. Showing after 100 ms gives the
        // anchor's window time to be ready, and the null check skips the show if
        // applicationMenuDismiss ran in the meantime.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (applicationMenu != null)
                    applicationMenu.showAtLocation(applicationMenuLayout, gravity, fx, fy);
            }
        }, 100L);
    }

    private static View.OnClickListener onApplicationMenuItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view is matched by identity against the entries of the current menu
            // layout.
            if (view == applicationMenuLayout.findViewById(R.id.about_ll)) {
                aboutWindowShow(appmenuContext);
            }
            else if (view == applicationMenuLayout.findViewById(R.id.settings_ll)) {
                Intent intent = new Intent(appmenuContext, Preferences.class);
                appmenuContext.startActivity(intent);
            }
            else if (view == applicationMenuLayout.findViewById(R.id.help_ll)) {
                Intent intent = new Intent(appmenuContext, Help.class);
                appmenuContext.startActivity(intent);
            }
            else if (view == applicationMenuLayout.findViewById(R.id.exportimport_ll)) {
                Intent intent = new Intent(appmenuContext, ExportImportActivity.class);
                appmenuContext.startActivity(intent);
            }
            else if (view == applicationMenuLayout.findViewById(R.id.calculator_ll)) {
                Intent intent = new Intent(appmenuContext, UConverter.class);
                appmenuContext.startActivity(intent);
            }
            // Every click closes the menu, including when the entry opens the about window.
            applicationMenuDismiss();
        }
    };

    public static void applicationMenuDismiss() {
        if (applicationMenu != null) applicationMenu.dismiss();
        // Clearing the reference also stops a still-pending delayed show from displaying the menu.
        applicationMenu = null;
    }

    private static PopupWindow aboutWindow = null;
    private static View aboutLayout = null;
    private static Context aboutContext = null;

    public static void aboutWindowShow(final Context context) {
        aboutContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aboutLayout = layoutInflater.inflate(R.layout.about_window, null);
        // The about window is built like the application menu: focusable, with a 1x1 bitmap
        // background, and shown after a 100 ms delay.
        aboutWindow = new PopupWindow(aboutLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        aboutWindow.setBackgroundDrawable(new BitmapDrawable(aboutContext.getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        aboutWindow.setOutsideTouchable(false);
        aboutWindow.setFocusable(true);
        String versionName = "v";
        int versionCode = 0;
        // If the package lookup fails, the stack trace is printed and the defaults are kept
        // instead of failing.
        try {
            PackageInfo pi = aboutContext.getPackageManager().getPackageInfo(aboutContext.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView version = aboutLayout.findViewById(R.id.appVersion_tv);
        // For example, versionName "1.2" with versionCode 5 displays "v1.2 (5)".
        version.setText("v" + versionName + " (" + versionCode + ")");
        TextView link = aboutLayout.findViewById(R.id.weblink_tv);
        // Makes links in this text respond to taps.
        link.setMovementMethod(LinkMovementMethod.getInstance());

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (aboutWindow != null)
                    aboutWindow.showAtLocation(aboutLayout, Gravity.CENTER, 0, 0);
            }
        }, 100L);
    }

    public static void aboutWindowDismiss() {
        if (aboutWindow != null) aboutWindow.dismiss();
        aboutWindow = null;
    }

    public static void progressDialogShow(Context c, String message) {
        // The spinner is indeterminate and cannot be cancelled by the user, so it stays until
        // progressDialogDismiss is called.
        pDialog = new ProgressDialog(c);
        pDialog.setMessage(message);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
    }
    public static void progressDialogSetMsg(String message) {
        if (pDialog != null) pDialog.setMessage(message);
    }

    public static void progressDialogDismiss() {
        if (pDialog != null) pDialog.dismiss();
        pDialog = null;
    }

}
