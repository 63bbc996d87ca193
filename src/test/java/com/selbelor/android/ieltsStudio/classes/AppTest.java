package com.selbelor.android.ieltsStudio.classes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebService;

// Runs the app's screens under Robolectric against the web service's stand-in on the port that the app's settings name.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static WebService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = new WebService(8765, Path.of("stubs/courses.tsv"));
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    // a shown snack's time runs out before the next test: a snack that waits behind another is held only weakly, and a GC can lose it
    @After
    public void letSnacksTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    // replies come on a real thread and reach the screen through the main looper
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // whether the text shows in the activity or in one of its open dialogs
    static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String pref(Context context, String key) {
        return String.valueOf(context.getSharedPreferences("ieltsStudio", Context.MODE_PRIVATE).getAll().get(key));
    }

    // whether a stored "salt:hash" is the PBKDF2 hash of the password
    static boolean hashes(String stored, String password) throws Exception {
        String[] parts = stored.split(":");
        return parts.length == 2 && Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(parts[0]), 10000, 256)).getEncoded()).equals(parts[1]);
    }

    static void setOnline(boolean online) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // signs up through SignUpActivity, which stores user_id, mobile_num and the password's hash as the app does
    static SignUpActivity signUp(String name, String email, String mobile, String password) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.et_name.setText(name);
        activity.et_email.setText(email);
        activity.et_mobNumber.setText(mobile);
        activity.et_password.setText(password);
        activity.btn_signUp.performClick();
        return activity;
    }
}
