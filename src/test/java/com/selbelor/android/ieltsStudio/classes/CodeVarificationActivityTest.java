/*
 * Checks the mobile verification screen after a sign-up that texts a code, read back from the
 * service's texted map. The right code verifies the number and opens SelectMainCat, while a wrong
 * one shows the service's message and stores nothing. Resend texts a new code. Changing the number
 * refuses short or unchanged input, and stores a new number only once the service accepts it. With
 * no stored number the screen asks for one, and cancelling that dialog opens LoginActivity.
 */
package com.selbelor.android.ieltsStudio.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.selbelor.android.ieltsStudio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CodeVarificationActivityTest extends AppTest {

    /**
     * Signing up first stores the user and the number that the screen opens with.
     */
    private CodeVarificationActivity signedUp(String email, String mobile) throws Exception {
        SignUpActivity signUp = signUp("Asha", email, mobile, "secret1");
        waitFor(signUp::isFinishing);
        return Robolectric.buildActivity(CodeVarificationActivity.class).setup().get();
    }

    @Test
    public void textedCodeVerifiesTheNumberAndOpensSelectMainCat() throws Exception {
        CodeVarificationActivity activity = signedUp("kiran@example.com", "9876500011");
        assertEquals("9876500011", activity.tv_mobileNumber.getText().toString());
        // Setting the text alone submits the code, with no button pressed.
        activity.vcode.setText(service.texted.get("9876500011"));
        waitFor(activity::isFinishing);
        assertEquals(SelectMainCat.class.getName(), started(activity));
        assertEquals("1", pref(activity, "mobile_verification"));
        assertEquals("Your mobile number is verified.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeShowsTheServiceMessage() throws Exception {
        CodeVarificationActivity activity = signedUp("lata@example.com", "9876500012");
        // Adds one modulo 10000 and pads to four digits, so the code is always wrong: 9999 becomes
        // 0000 and 0420 becomes 0421.
        activity.vcode.setText(String.format("%04d", (Integer.parseInt(service.texted.get("9876500012")) + 1) % 10000));
        waitFor(() -> shows(activity, "The verification code is wrong. Please check it or resend it."));
        assertFalse(activity.isFinishing());
        // pref turns a missing key into "null", so the flag was never stored.
        assertEquals("null", pref(activity, "mobile_verification"));
    }

    @Test
    public void resendTextsANewCode() throws Exception {
        CodeVarificationActivity activity = signedUp("nisha@example.com", "9876500013");
        // Drops the first code, so the check below can only see a resent one.
        service.texted.remove("9876500013");
        activity.btn_resend.performClick();
        waitFor(() -> shows(activity, "Code Resent Successfully"));
        assertNotNull(service.texted.get("9876500013"));
    }

    @Test
    public void changeOfNumberRefusesTheSameAndStoresANewOne() throws Exception {
        CodeVarificationActivity activity = signedUp("omar@example.com", "9876500014");
        activity.iv_editNumber.performClick();
        assertTrue(activity.dialog.isShowing());
        Button send = activity.dialog.findViewById(R.id.dialog_pos_btn);
        // Nine digits keep the send button disabled.
        activity.entertext_dilog.setText("987650001");
        assertFalse(send.isEnabled());
        activity.entertext_dilog.setText("9876500014");
        send.performClick();
        // The unchanged number is refused on the screen, with no request.
        assertTrue(shows(activity, "Please enter another mobile number"));

        activity.entertext_dilog.setText("9123400014");
        send.performClick();
        // The dialog closes only after the service accepts the new number.
        waitFor(() -> !activity.dialog.isShowing());
        assertEquals("9123400014", pref(activity, "mobile_num"));
        assertEquals("9123400014", activity.tv_mobileNumber.getText().toString());
        assertNotNull(service.texted.get("9123400014"));
    }

    @Test
    public void refusedNumberLeavesTheStoredOne() throws Exception {
        CodeVarificationActivity activity = signedUp("ravi.k@example.com", "9876500015");
        service.stop();
        startService(); // the service has forgotten the user, and refuses to text it
        activity.iv_editNumber.performClick();
        activity.entertext_dilog.setText("9123400015");
        activity.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        waitFor(() -> shows(activity, "Unknown user. Please sign up again."));
        // Both the prefs and the screen keep the number from sign-up.
        assertEquals("9876500015", pref(activity, "mobile_num"));
        assertEquals("9876500015", activity.tv_mobileNumber.getText().toString());
    }

    @Test
    public void noStoredNumberAsksForOneAndCancellingOpensLogin() {
        // No sign-up in this test, so no number is stored.
        CodeVarificationActivity activity = Robolectric.buildActivity(CodeVarificationActivity.class).setup().get();
        assertTrue(activity.dialog.isShowing());
        // cancel, unlike dismiss, runs the dialog's cancel listener.
        activity.dialog.cancel();
        assertEquals(LoginActivity.class.getName(), started(activity));
    }
}
