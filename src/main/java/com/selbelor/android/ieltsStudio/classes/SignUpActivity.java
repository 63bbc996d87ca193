/*
 * Shows a sign-up form, checks name, email, mobile and password, and posts them with a device id
 * to a signup endpoint through CallAddr. onClick runs validationCheck and a blocked-domain test,
 * copies the values into static fields and preferences, then builds the form body. getWebResponse
 * receives the reply. On a success flag of 1 it stores the user id, profile values and a hashed
 * password, then opens CodeVarificationActivity; otherwise it shows the server message. The login
 * link and the back button both open LoginActivity and close this screen.
 */
package com.selbelor.android.ieltsStudio.classes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selbelor.android.ieltsStudio.R;
import com.selbelor.android.ieltsStudio.customViews.CustomTextviews;
import com.selbelor.android.ieltsStudio.listeners.OnWebServiceResult;
import com.selbelor.android.ieltsStudio.network.CallAddr;
import com.selbelor.android.ieltsStudio.network.NetworkStatus;
import com.selbelor.android.ieltsStudio.utils.CommonUtilities;
import com.selbelor.android.ieltsStudio.utils.SharedPrefManager;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Button btn_signUp;
    TextView tv_aleadyMember;
    TextView tv_signUp;
    EditText et_email;
    EditText et_name;
    EditText et_mobNumber;
    EditText et_password;
    RelativeLayout parent;
    CustomTextviews pswrd_icon_txt, email_icon_txt, phone_icon_txt, user_icon_txt;
    CallAddr signup_service;
    /**
     * Kept as a field so that getWebResponse can hand the exact submitted parameters to
     * sendErrorReport when a reply can't be handled.
     */
    FormBody.Builder postParameters;
    /**
     * Hold the most recently submitted email, name, mobile and password at class level, so they
     * outlive this activity instance; they are assigned in onClick just before the request body is
     * built.
     */
    public static String e_mail, u_name, mob, passw;
    /**
     * Set once in onCreate and sent as device_id with every sign-up request.
     */
    public static String deviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        init();

        // Clicks can only arrive after onCreate returns, so deviceid is always set before onClick
        // reads it.
        deviceid = CommonUtilities.deviceID(SignUpActivity.this);

    }

    /**
     * Binds the form views and registers this activity as the click listener for the sign-up
     * button and the login link. It then applies icon fonts to the four field icons and a display
     * font to the heading.
     */
    public void init() {
        tv_aleadyMember = (TextView) findViewById(R.id.tv_aleadyMember);
        tv_signUp = (TextView) findViewById(R.id.tv_signUp);
        et_email = (EditText) findViewById(R.id.et_email);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobNumber = (EditText) findViewById(R.id.et_mobNumber);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_signUp = (Button) findViewById(R.id.btn_signUp);
        pswrd_icon_txt = (CustomTextviews) findViewById(R.id.pswrd_icon_txt);
        email_icon_txt = (CustomTextviews) findViewById(R.id.email_icon_txt);
        phone_icon_txt = (CustomTextviews) findViewById(R.id.phone_icon_txt);
        user_icon_txt = (CustomTextviews) findViewById(R.id.user_icon_txt);
        parent = (RelativeLayout) findViewById(R.id.parent);
        btn_signUp.setOnClickListener(this);
        tv_aleadyMember.setOnClickListener(this);
        CommonUtilities.setTypeface(this, email_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, pswrd_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_LOGIN, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, user_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, phone_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, Typeface.NORMAL);
        CommonUtilities.setTypeface(this,tv_signUp, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_signUp:
                if (validationCheck()) {
                    // split("@") gives a second part only when the trimmed email has text after an
                    // '@'. For "ann@example", parts[1] is "example", which is compared exactly
                    // with the blocked domain literal below.
                    String[] parts = et_email.getText().toString().trim().split("@");
                    if (!parts[1].equals("yopmail")) {
                        // This trimmed check is stricter than the one in validationCheck, which
                        // measures untrimmed length. For example, "abcde " has length 6 there but
                        // 5 here, so it is stopped at this step.
                        if (et_password.getText().toString().trim().length() < 6) {
                            CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters.");
                            et_password.requestFocus();
                        } else {
                            e_mail = et_email.getText().toString().trim();
                            u_name = et_name.getText().toString().trim();
                            mob = et_mobNumber.getText().toString().trim();
                            // The mobile number is saved to preferences before the connectivity
                            // test, so it is stored even when no request is sent.
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "mobile", mob);
                            passw = et_password.getText().toString().trim();
                            if (NetworkStatus.getInstance(SignUpActivity.this).isConnectedToInternet()) {
                                postParameters = new FormBody.Builder();
                                postParameters.add("name", u_name);
                                postParameters.add("email", e_mail);
                                postParameters.add("mobile", mob);
                                postParameters.add("password", passw);
                                postParameters.add("device_id", deviceid);
                                postParameters.add("isd_code", "+91");
                                // The email is kept as a temporary username before the call; the
                                // final "user_name" is written only on a successful reply.
                                SharedPrefManager.setPrefVal(SignUpActivity.this, "temp_username", e_mail);
                                // This activity is passed as the result listener, so the reply
                                // arrives in getWebResponse tagged SIGNUP_SERVICE.
                                signup_service = new CallAddr(SignUpActivity.this, CommonUtilities.getDomainOneUrl(SignUpActivity.this) + "/app/client_services/module_login.php/signup", postParameters, CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE, this);
                                // The loading indicator shown here is dismissed as the first step
                                // of getWebResponse.
                                CommonUtilities.showLoading(SignUpActivity.this, null, false);
                                signup_service.execute();
                            } else {
                                CommonUtilities.noNetwork(parent);
                            }
                        }
                    } else {
                        CommonUtilities.showSnackIcon(parent, "Please enter another email address");
                    }

                }
                break;
            case R.id.tv_aleadyMember:
                // The login screen is opened and this activity is finished, so sign-up does not
                // remain on the back stack.
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                this.finish();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, then the login screen is opened, so leaving
        // sign-up with back always leads to LoginActivity.
        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
        this.finish();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * showing its message. It returns true only when every check passes. The name and email checks
     * use trimmed text, but the mobile and password checks use untrimmed length, so "   " passes
     * the empty-mobile test.
     */
    private boolean validationCheck() {

        if (et_name.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg1);
            et_name.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        } else if (et_email.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg2);
            et_email.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        } else if (et_email.getText().toString().trim().length() != 0 && !Pattern.compile(getString(R.string.email_reg)).matcher(et_email.getText().toString().trim()).matches()) {
            String msg = getString(R.string.chkMsg7);
            et_email.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        } else if (et_mobNumber.getText().toString().length() == 0) {
            String msg = getString(R.string.chkMsg3);
            et_mobNumber.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        } else if (et_mobNumber.getText().toString().trim().contains(".")) {
            String msg = getString(R.string.chkMsg8);
            et_mobNumber.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        } else if (et_password.getText().toString().length() == 0) {
            String msg = getString(R.string.chkMsg4);
            et_password.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        } else if (et_password.getText().toString().length() < 6) {
            et_password.requestFocus();
            CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters");
            return false;
        }
        return true;
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        // The loader is hidden before anything else, so every path, including errors, clears it.
        // An empty result shows a generic message and nothing is parsed.
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later.");
        } else {
            JSONObject object;
            switch (serviceType) {
                case SIGNUP_SERVICE:
                    try {
                        object = new JSONObject(result);
                        // A missing or non-numeric success key throws, and the catch below reports
                        // it.
                        if (object.getInt("success") == 1) {
                            // On success the user id from the reply is saved. The email and mobile
                            // are read again from the fields, while the name comes from the static
                            // u_name set at submit time.
                            SharedPrefManager.setPrefVal(this, "user_id", object.getString("user_id"));
                            SharedPrefManager.setPrefVal(this, "mobile_num", et_mobNumber.getText().toString().trim());
                            CommonUtilities.getAppVersion(this);
                            SharedPrefManager.setPrefVal(this, "name", u_name);
                            SharedPrefManager.setPrefVal(this, "user_name", et_email.getText().toString().trim());
                            // Only a hash of the trimmed password is stored, produced by
                            // CommonUtilities.hashPassword.
                            SharedPrefManager.setPrefVal(this, "password", CommonUtilities.hashPassword(et_password.getText().toString().trim()));
                            startActivity(new Intent(this, CodeVarificationActivity.class));
                            finish();
                        } else {
                            // From API 24, Html.fromHtml takes a mode flag; older versions use the
                            // one-argument form. Appending "" turns the styled result into a plain
                            // string for the snackbar.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY)+"");
                            } else {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(object.getString("message"))+"");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The report carries the service type, the submitted form builder, the raw
                        // reply and the exception.
                        CommonUtilities.sendErrorReport(SignUpActivity.this, serviceType, postParameters, result, e);
                        CommonUtilities.showSnack(parent, "Something went wrong. Please try later.");
                    }
                    break;
            }
        }
    }
}
