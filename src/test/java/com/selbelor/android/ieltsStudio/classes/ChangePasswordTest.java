/*
 * Checks the password change screen. A mismatch stops before any request, and a wrong current
 * password brings the service's message and clears that field. The right one stores the new
 * password's hash, and the screen closes only when the success dialog's button is pressed.
 */
package com.selbelor.android.ieltsStudio.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbelor.android.ieltsStudio.R;
import com.selbelor.android.ieltsStudio.utils.CommonUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangePasswordTest extends AppTest {

    /**
     * Fills a fresh activity's three fields and presses the button; the caller waits for any
     * reply.
     */
    private static ChangePassword submit(String current, String next, String confirm) {
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        activity.currentPassword.setText(current);
        activity.newPassword.setText(next);
        activity.confirmPassword.setText(confirm);
        activity.changePasswordBtn.performClick();
        return activity;
    }

    @Test
    public void mismatchShowsItsMessageAndSendsNothing() {
        ChangePassword activity = submit("secret1", "secret22", "secret23");
        assertTrue(shows(activity, activity.getString(R.string.error_password_no_match)));
        // The activity's service field stays null, as no request was made.
        assertNull(activity.service);
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        SignUpActivity signUp = signUp("Asha", "priya@example.com", "9876500021", "secret1");
        // Sign-up must finish first, so both the service and the prefs know the user and the
        // password.
        waitFor(signUp::isFinishing);

        ChangePassword refused = submit("wrong-one", "secret22", "secret22");
        waitFor(() -> shows(refused, "Your current password is wrong."));
        assertTrue(shows(refused, "Message"));
        // The refused current password is cleared from its field.
        assertEquals("", refused.currentPassword.getText().toString());

        ChangePassword changed = submit("secret1", "secret22", "secret22");
        waitFor(() -> shows(changed, "Your password has been changed."));
        assertTrue(shows(changed, "Success"));
        // The stored value is the salted hash of the new password.
        assertTrue(hashes(pref(changed, "password"), "secret22"));
        assertFalse(changed.isFinishing());
        // Pressing the success dialog's button is what closes the screen.
        CommonUtilities.dialog.findViewById(R.id.positive).performClick();
        assertTrue(changed.isFinishing());
    }
}
