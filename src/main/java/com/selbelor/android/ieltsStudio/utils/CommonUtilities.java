/*
 * Static helpers shared by the app's screens: a message dialog and a progress dialog held in
 * static fields, snacks and toasts, keyboard hiding, network and device queries, server URLs read
 * from string resources, password hashing, fonts from assets, and error reports. Each show method
 * first dismisses the dialog it replaces, so repeated calls never stack two of the same kind.
 * Error reports go out through CallAddr like any other request, with a listener that ignores the
 * answer.
 */
package com.selbelor.android.ieltsStudio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.selbelor.android.ieltsStudio.R;
import com.selbelor.android.ieltsStudio.network.CallAddr;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import okhttp3.FormBody;

public class CommonUtilities {

    /**
     * Tags each request so a listener can tell which call a reply answers; error reports send the
     * tag's name.
     */
    public enum SERVICE_TYPE {SIGNUP_SERVICE, SEND_VERIFICATION_CODE, VERIFY_CODE, CHANGE_PASSWORD, GET_SUBCOURSE, GET_TOPICS}

    /**
     * Kinds of view that setTypeface can style; TEXTVIEW is the one case.
     */
    public enum VIEW_TYPE {TEXTVIEW}

    // each is assets/fonts/<its name in lower case>.ttf
    public enum TYPE_FACE {ICON_FONT_K12, ICON_FONT_LOGIN, BEBAS, CALIBRI}

    /**
     * Levels for _Log, where e maps to Log.e.
     */
    public enum logs {e}

    /**
     * The message dialog last shown, public so callers and tests can reach its button
     * R.id.positive.
     */
    public static AlertDialog dialog;
    /**
     * Only the last progress dialog shown; hideLoading acts on this one.
     */
    private static ProgressDialog progressDialog;

    public static void showDialog(Context context, String title, String message) {
        // The button of this form just dismisses the dialog.
        showDialog(context, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        }, 1);
    }

    // buttons: how many buttons the dialog has; it has one, R.id.positive, which calls the listener
    public static void showDialog(Context context, String title, String message, View.OnClickListener listener, int buttons) {
        // The previous dialog goes first, since the field is overwritten below and it could no
        // longer be reached to dismiss.
        hideDialog();
        // Inflated with no parent because the AlertDialog adds it as its custom view.
        View buttonBar = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        buttonBar.findViewById(R.id.positive).setOnClickListener(listener);
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(buttonBar).create();
        dialog.show();
    }

    public static void hideDialog() {
        // Null before the first dialog, and a dialog already closed is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        // Replaces any earlier progress dialog for the same reason showDialog does.
        hideLoading();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showSnack(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    // a snack with a small warning icon before its text
    public static void showSnackIcon(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_snack_alert, 0, 0, 0);
        // 16 is in pixels, the gap between the icon and the text.
        text.setCompoundDrawablePadding(16);
        snackbar.show();
    }

    public static void noNetwork(View view) {
        showSnack(view, view.getContext().getString(R.string.error_connectivity_details));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused, the decor view's token still names the window, so the keyboard is
        // hidden anyway.
        manager.hideSoftInputFromWindow((focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken(), 0);
    }

    public static boolean _isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and counts as offline, as does a network that is still
        // connecting.
        return info != null && info.isConnected();
    }

    public static String getDomainOneUrl(Context context) {
        return context.getString(R.string.domain_one_url);
    }

    public static String getDomainTwoUrl(Context context) {
        return context.getString(R.string.domain_two_url);
    }

    // "" where the host has no ANDROID_ID (Robolectric): it goes into the sign-up form, which refuses null
    public static String deviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up; "" keeps the report's version field non-null.
            return "";
        }
    }

    // what the app keeps of a password: "salt:hash", a salted PBKDF2 hash in Base64, never the password itself
    public static String hashPassword(String password) {
        // A fresh 16-byte random salt for each call, so two hashes of one password differ;
        // checking needs the salt before the colon.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // 10000 iterations for a 256-bit key; a checker must use the same count and length, as
            // AppTest.hashes does.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // "" when the algorithm or the key spec is refused.
            return "";
        }
    }

    public static void setTypeface(Context context, View view, VIEW_TYPE viewType, TYPE_FACE typeFace, int style) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + typeFace.name().toLowerCase(Locale.ROOT) + ".ttf");
        // The style, such as Typeface.BOLD, goes to the view together with the font.
        switch (viewType) {
            case TEXTVIEW:
                ((TextView) view).setTypeface(font, style);
                break;
        }
    }

    public static void sendErrorReport(Context context, SERVICE_TYPE serviceType, String response, Exception e) {
        // An empty builder leaves the report's request field as "".
        sendErrorReport(context, serviceType, new FormBody.Builder(), response, e);
    }

    // posts the failed call (service, request, reply, stack trace) to the web service; nothing waits on its answer
    public static void sendErrorReport(Context context, SERVICE_TYPE serviceType, FormBody.Builder postParameters, String response, Exception e) {
        // Builds the request's form again only to read back its names and values.
        FormBody sent = postParameters.build();
        StringBuilder request = new StringBuilder();
        for (int i = 0; i < sent.size(); i++) {
            // Writes name=value& for each field, trailing & included, e.g.
            // action=get_topics&sub_course_id=3&, with decoded values, not URL-encoded ones.
            request.append(sent.name(i)).append('=').append(sent.value(i)).append('&');
        }
        FormBody.Builder report = new FormBody.Builder()
                .add("service", serviceType.name())
                .add("request", request.toString())
                .add("response", response)
                .add("trace", Log.getStackTraceString(e))
                .add("app_version", getAppVersion(context));
        // Goes to the first domain under the failed call's tag, and the empty listener drops the
        // answer.
        new CallAddr(context, getDomainOneUrl(context) + "/app/client_services/error_report.php", report, serviceType, (result, type, status) -> {
        }).execute();
    }

    public static void _Log(logs level, String tag, String message) {
        switch (level) {
            case e:
                Log.e(tag, message);
                break;
        }
    }
}
