/*
 * Static Android helpers shared by screens: fragment swaps with paired slide animations, toasts
 * and dialogs, keyboard and clipboard control, network checks and app-locale switching.
 * Preferences live in one private SharedPreferences file named by a string resource, and values
 * pass through AESCrypt with a password from another string resource on save and load, so each
 * read must go through loadEncryptedPreference. setLanguage and getLanguage keep the chosen
 * language in that same file, which is why clearPreferences saves and restores it around the wipe.
 */
package com.alrebex.hiopennet.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.dialog.NoInternetDialog;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.Locale;

public class UiUtils {

    /**
     * The Handler is created when the class is first initialised, so it binds to the Looper of
     * that thread; that thread must have a Looper, or construction throws.
     */
    public static Handler handler = new Handler();
    public static boolean loading = false;

    /**
     * The forward move uses slide_in_left and slide_out_right, and the reverse pair plays when
     * Back pops the entry.
     */
    public static void replaceWithSlideLeft(FragmentTransaction transaction,
                                            int containerId,
                                            Fragment fragment,
                                            String tag) {
        // setCustomAnimations applies only to operations added after it, so it must come before
        // replace.
        transaction.setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_right,
                R.anim.slide_in_right,
                R.anim.slide_out_left);
        transaction.replace(containerId, fragment, tag);
        // Adding the entry to the back stack under the tag lets Back restore the previous fragment
        // and lets callers pop the entry by that name.
        transaction.addToBackStack(tag);
        // commit is asynchronous and throws IllegalStateException if it is called after the
        // activity has saved its state.
        transaction.commit();
    }

    /**
     * Mirror of replaceWithSlideLeft with the left and right animation sets swapped.
     */
    public static void replaceWithSlideRight(FragmentTransaction transaction,
                                             int containerId,
                                             Fragment fragment,
                                             String tag) {
        transaction.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Shows the no-internet dialog unconditionally, while checkNetwork shows it only after a
     * failed connectivity test.
     */
    public static void showError(androidx.appcompat.app.AppCompatActivity activity){
        NoInternetDialog.newInstance().show(activity.getSupportFragmentManager(), Constants.FragmentTags.NO_INTERNET_DIALOG);
    }

    /**
     * Encrypts value with AESCrypt, using the solution string resource as password, then writes it
     * under key in the private file named by key_sharedpreference.
     */
    public static void saveEncryptedPreference(Activity activity, String key, String value){
        try {
            String solution = activity.getResources().getString(R.string.solution);
            value = AESCrypt.encrypt(solution, value);
        } catch (GeneralSecurityException ignored) {
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences
                (activity.getResources().getString(R.string.key_sharedpreference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so a following load sees the value;
        // its boolean result is not checked.
        editor.commit();
    }

    /**
     * Same steps as the Activity overload, for callers that hold only a Context.
     */
    public static void saveEncryptedPreference(Context context, String key, String value){
        try {
            String solution = context.getResources().getString(R.string.solution);
            value = AESCrypt.encrypt(solution, value);
        } catch (GeneralSecurityException ignored) {
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (context.getResources().getString(R.string.key_sharedpreference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String loadEncryptedPreference(Activity activity, String key){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getResources().getString(R.string.key_sharedpreference), Context.MODE_PRIVATE);
        // A missing key yields an empty string, which skips decryption and is returned as is.
        String value = sharedPreferences.getString(key, "");
        if (!value.equals("")) {
            try {
                String solution = activity.getResources().getString(R.string.solution);
                value = AESCrypt.decrypt(solution, value);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Context twin of the Activity overload, with the same empty-string rule.
     */
    public static String loadEncryptedPreference(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getResources().getString(R.string.key_sharedpreference), Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(key, "");
        if (!value.equals("")) {
            try {
                String solution = context.getResources().getString(R.string.solution);
                value = AESCrypt.decrypt(solution, value);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void clearPreferences(Activity activity){
        // The language is read before clear because it lives in the same file; setLanguage then
        // reapplies and re-saves it, so the chosen language survives the wipe.
        String language = getLanguage(activity);
        SharedPreferences sharedPreferences = activity.getSharedPreferences
                (activity.getResources().getString(R.string.key_sharedpreference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        setLanguage(language, activity);
    }

    /**
     * Falls back to the language code of the current configuration locale when no language was
     * saved.
     */
    public static String getLanguage(Activity activity) {
        // Example: with nothing saved, on a device whose configuration locale is French, this
        // gives "fr".
        String language = UiUtils.loadEncryptedPreference(activity, activity.getString(R.string.key_language));
        if(language.equals("")){
            language = activity.getResources().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    public static void hideKeyboard(Activity activity){
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view; with nothing focused there is no token,
        // and the method returns without hiding anything.
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null)
            return;

        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

    }

    public static void toggleKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so two
        // calls cancel out.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Checks Wi-Fi, then mobile, then whatever network is active, and returns true at the first
     * one that reports connected; these calls need the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected())
            return true;
        info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.isConnected())
            return true;
        info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Applies language, for example "ar", as the JVM default locale and as the activity's resource
     * configuration, then saves it encrypted for getLanguage; views already inflated keep their
     * old text until they are recreated.
     */
    public static void setLanguage(String language, Activity activity) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);
        saveEncryptedPreference(activity, activity.getString(R.string.key_language), language);
    }

    /**
     * Returns the manifest versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String currentVersion = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return currentVersion;
    }

    public static void showShortToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Guard for network work: returns true when connected, and otherwise shows the no-internet
     * dialog and returns false.
     */
    public static boolean checkNetwork(androidx.appcompat.app.AppCompatActivity activity) {
        if (!isNetworkConnected(activity.getApplicationContext())) {
            NoInternetDialog.newInstance().show(activity.getSupportFragmentManager(), Constants.FragmentTags.NO_INTERNET_DIALOG);
            return false;
        }
        return true;
    }

    /**
     * Inflating with a null parent means the root's layout_ attributes are ignored; the toast is
     * placed with Gravity.FILL and zero offsets.
     */
    public static void showCustomToastShort(Context context, String text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        txtToastText.setText(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows message in a title-less dialog with a transparent window, so only the inflated layout
     * is drawn; the OK view cancels it.
     */
    public static void showMessageDialog(String message, Activity activity) {
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_show_message, null);
        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        TextView btnOker = dialogLayout.findViewById(R.id.btnOker);
        tvMessage.setText(message);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The attributes are copied from the shown window so untouched values are kept, and then
        // size, centring and dim are overridden.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        // FLAG_DIM_BEHIND is what makes dimAmount 0.5 take effect, darkening the screen behind the
        // dialog by half.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        btnOker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Long-duration twin of showCustomToastShort.
     */
    public static void showCustomToastLong(Context context, String text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        txtToastText.setText(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Vertical variant: slide_in_bottom and slide_out_top play on the forward move, and
     * slide_in_top and slide_out_bottom play when the entry is popped.
     */
    public static void replaceWithSlideUp(FragmentTransaction transaction,
                                          int containerId,
                                          Fragment fragment,
                                          String tag) {
        transaction.setCustomAnimations(R.anim.slide_in_bottom,
                R.anim.slide_out_top,
                R.anim.slide_in_top,
                R.anim.slide_out_bottom);
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public static void copyToClipboard(Context context, String textToCopy) {
        // A null context or null text returns silently, before the clipboard is touched.
        if (context == null || textToCopy == null) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", textToCopy);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        }
        // The confirmation toast needs an Activity, so a plain Context copies the text without
        // feedback.
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            UiUtils.showShortToast((androidx.appcompat.app.AppCompatActivity) context, context.getString(R.string.copied));
        }
    }

    /**
     * On API 24 and up, FROM_HTML_MODE_COMPACT separates block elements with one line break; older
     * releases use the single-argument legacy form.
     */
    public static void setHtmlText(TextView textView, String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(source));
        }
    }
}
