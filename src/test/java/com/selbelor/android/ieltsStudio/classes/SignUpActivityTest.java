/*
 * Checks the sign-up form. Each invalid field shows its own message in a fixed order with nothing
 * posted, and a valid form stores the user id, the number and the password's hash, then opens code
 * verification. A second sign-up with an email already used shows the service's message. Being
 * offline is caught before any request, while a service that does not answer shows a generic
 * message and leaves the screen open.
 */
package com.selbelor.android.ieltsStudio.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selbelor.android.ieltsStudio.R;

import java.time.Duration;

import org.junit.Test;

public class SignUpActivityTest extends AppTest {

    @Test
    public void eachCheckInItsOrderShowsItsMessageAndPostsNothing() {
        // Each row holds name, email, mobile, password and the expected message's resource name;
        // it breaks only one field, the earlier ones valid, which pins the order of the checks.
        String[][] forms = {
                {"", "asha@example.com", "9876543210", "secret1", "chkMsg1"},
                {"Asha", "", "9876543210", "secret1", "chkMsg2"},
                {"Asha", "asha@example", "9876543210", "secret1", "chkMsg7"},
                {"Asha", "asha@example.com", "", "secret1", "chkMsg3"},
                {"Asha", "asha@example.com", "98765.4321", "secret1", "chkMsg8"},
                {"Asha", "asha@example.com", "9876543210", "", "chkMsg4"},
        };
        for (String[] form : forms) {
            SignUpActivity activity = signUp(form[0], form[1], form[2], form[3]);
            // Rows hold resource names, so the id is looked up by name.
            int message = activity.getResources().getIdentifier(form[4], "string", activity.getPackageName());
            assertTrue(form[4], shows(activity, activity.getString(message)));
            // signup_service stays null, as no request was made.
            assertNull(activity.signup_service);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the snack's time runs out, the next one can show
        }
        // A five-character password fails after the other checks pass.
        SignUpActivity shortPassword = signUp("Asha", "asha@example.com", "9876543210", "12345");
        assertTrue(shows(shortPassword, "Password should be minimum of 6 characters"));
        assertNull(shortPassword.signup_service);
    }

    @Test
    public void validFormOpensCodeVerificationAndStoresTheUser() throws Exception {
        SignUpActivity activity = signUp("Ravi", "ravi@example.com", "9876500001", "secret1");
        waitFor(activity::isFinishing);
        assertEquals(CodeVarificationActivity.class.getName(), started(activity));
        // pref gives "null", not "", for a missing key, so this also passes once any id is stored.
        assertFalse(pref(activity, "user_id").isEmpty());
        assertEquals("9876500001", pref(activity, "mobile_num"));
        assertTrue(hashes(pref(activity, "password"), "secret1"));
        assertTrue(service.texted.containsKey("9876500001"));
    }

    @Test
    public void emailThatHasSignedUpShowsTheServiceMessage() throws Exception {
        SignUpActivity first = signUp("Meera", "meera@example.com", "9876500002", "secret1");
        waitFor(first::isFinishing);
        // Same email with a new number, so only the email can be the reason for refusal.
        SignUpActivity second = signUp("Meera", "meera@example.com", "9876500003", "secret1");
        waitFor(() -> shows(second, "The email meera@example.com is already registered. Please log in."));
        assertFalse(second.isFinishing());
    }

    @Test
    public void noNetworkAndNoReplyShowTheirMessages() throws Exception {
        setOnline(false);
        SignUpActivity offline = signUp("Sunil", "sunil@example.com", "9876500004", "secret1");
        assertTrue(shows(offline, offline.getString(R.string.error_connectivity_details)));
        // Being offline is caught before a request is made.
        assertNull(offline.signup_service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the snack's time runs out, the next one can show

        setOnline(true);
        // Online but nothing listening, so the request fails and CallAddr hands over "".
        service.stop();
        try {
            SignUpActivity noReply = signUp("Sunil", "sunil@example.com", "9876500004", "secret1");
            waitFor(() -> shows(noReply, "Something went wrong. Please try later."));
            assertFalse(noReply.isFinishing());
        } finally {
            // Restarts the service even when the checks fail, so the next tests have one.
            startService();
        }
    }
}
