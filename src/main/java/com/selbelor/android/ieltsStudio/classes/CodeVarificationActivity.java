/*
 * Verifies the user's mobile number with a code. The stored number is shown next to a code field,
 * and typing the fourth character posts the code to verify_resend_code. A success reply sets
 * mobile_verification to 1 and moves on to SelectMainCat. A dialog lets the user enter a different
 * ten-digit number. The resend button and that dialog both call resend_code, which posts to
 * send_code. Both requests share the param field and answer through getWebResponse, which branches
 * on the service type. A successful send saves the number held in eTextString as the new
 * mobile_num. Leaving by back, or by cancelling the dialog, returns to LoginActivity.
 */
package com.selbelor.android.ieltsStudio.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selbelor.android.ieltsStudio.R;
import com.selbelor.android.ieltsStudio.listeners.OnWebServiceResult;
import com.selbelor.android.ieltsStudio.network.CallAddr;
import com.selbelor.android.ieltsStudio.network.NetworkStatus;
import com.selbelor.android.ieltsStudio.utils.CommonUtilities;
import com.selbelor.android.ieltsStudio.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the web callback for both requests and as the click listener for the edit icon and the
 * resend button.
 */
public class CodeVarificationActivity extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    RelativeLayout parent;
    AlertDialog dialog;
    /**
     * Holds the form of the most recent request; the error reports in getWebResponse send it, so
     * it reflects whichever request was built last.
     */
    FormBody.Builder param;
    EditText vcode, entertext_dilog;
    ImageView iv_editNumber;
    Button btn_resend;
    private Button posButton;
    String mobile;
    TextView text_otp, tv_header, tv_mobileNumber;
    /**
     * eTextString holds the number last sent to send_code and becomes mobile_num only after the
     * server confirms it; mobile_number is the stored number, read when the dialog's button is
     * pressed.
     */
    String eTextString, mobile_number = "";
    RelativeLayout dialog_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_varification);

        parent = (RelativeLayout) findViewById(R.id.parent);
        text_otp = (TextView) findViewById(R.id.text_otp);
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_mobileNumber = (TextView) findViewById(R.id.tv_mobileNumber);
        // The stored number fills this view; if it is empty, the number dialog opens at the end of
        // onCreate.
        tv_mobileNumber.setText(SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num"));
        vcode = (EditText) findViewById(R.id.code_ver);
        btn_resend = (Button) findViewById(R.id.btn_resend);
        iv_editNumber = (ImageView) findViewById(R.id.iv_editNumber);
        iv_editNumber.setOnClickListener(this);
        btn_resend.setOnClickListener(this);

        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();

        CommonUtilities.setTypeface(CodeVarificationActivity.this, text_otp, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(CodeVarificationActivity.this, tv_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);


        // The field is not focusable on open but is focusable in touch mode, so it takes focus
        // once the user taps it.
        vcode.setFocusable(false);
        vcode.setFocusableInTouchMode(true);


        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count " + i2 + " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);
                // The request fires whenever the text length becomes exactly 4. This happens on
                // typing the fourth digit, and also on deleting back down from five characters.
                if (charSequence.length() == 4) {
                    String code = vcode.getText().toString().trim();
                    CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                    verifyUser(code);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // With no stored number there is nothing to send a code to, so the user is asked for one
        // at once.
        if (tv_mobileNumber.getText().toString().trim().equalsIgnoreCase("")) {
            openDialogNew();
        }
    }

    /**
     * The code argument is only logged; the request uses the field's trimmed text, which is the
     * same value when called from the watcher.
     */
    public void verifyUser(String code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", " " + code);
        String vCode = vcode.getText().toString().trim();
        if (vcode.getText().toString().trim().length() == 0) {
            CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {
            CallAddr verifyCode;
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "user_id"));
            param.add("phone",SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num"));
            // The country code is sent as a separate fixed value, so phone carries only the number
            // itself.
            param.add("isd_code", "+91");
            param.add("code", vCode);
            if (NetworkStatus.getInstance(CodeVarificationActivity.this).isConnectedToInternet()) {
                verifyCode = new CallAddr(CodeVarificationActivity.this, CommonUtilities.getDomainOneUrl(CodeVarificationActivity.this) + "/app/client_services/module_login.php/" + "verify_resend_code", param, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, CodeVarificationActivity.this);
                CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
                verifyCode.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE requestCode, boolean isNetworkConnected) {

        // Each branch hides the loader first. The send reply aims its messages at the dialog while
        // the dialog is showing; the verify reply always uses the main layout.
        switch (requestCode) {
            case SEND_VERIFICATION_CODE:

                CommonUtilities.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is treated as HTML and turned into plain text, using the
                    // FROM_HTML_MODE_LEGACY form on N and later and the one-argument form before
                    // that.
                    if (jsonObject.getInt("success") == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showSnackIcon(dialog_parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showSnackIcon(dialog_parent, "" + Html.fromHtml(jsonObject.getString("message")));
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message")));
                        }
                    } else {
                        // Only now does the new number replace mobile_num, so a rejected number
                        // leaves both the stored and the shown number unchanged.
                        SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "mobile_num", eTextString);
                        tv_mobileNumber.setText(SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num"));
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonUtilities.showSnack(parent, "Code Resent Successfully");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(CodeVarificationActivity.this, requestCode, param, response, e);
                    // Picks the dialog's layout while the dialog is showing, matching where the
                    // failure messages above go.
                    CommonUtilities.showSnack(dialog != null && dialog.isShowing() ? dialog_parent : parent, "Something went wrong. Please try later.");
                }

                CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                break;

            case VERIFY_CODE:
                CommonUtilities.hideLoading();
                try {
                    // The field is cleared before parsing, so the user retypes after any reply;
                    // clearing takes the length to zero and so does not fire verification again.
                    vcode.setText("");
                    JSONObject jsonObject = new JSONObject(response);
                    // 0 shows the server message and stays; 1 marks the number verified and
                    // leaves; any other value is only logged, and the screen stays.
                    if (jsonObject.getInt("success") == 0) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        else
                            CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message")));

                    } else if (jsonObject.getInt("success") == 1) {
                        // Stored as an int preference, which other screens can read to skip this
                        // step.
                        SharedPrefManager.setIntPrefVal(CodeVarificationActivity.this, "mobile_verification", 1);
                        CommonUtilities.showToast(CodeVarificationActivity.this, jsonObject.getString("message"));
                        startActivity(new Intent(CodeVarificationActivity.this, SelectMainCat.class));
                        finish();
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "CODE VARIF", "not varified ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(CodeVarificationActivity.this, requestCode, param, response, e);
                    CommonUtilities.showSnack(parent, "Something went wrong. Please try later.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_editNumber) {
            // Clears any typed code, since it belongs to the number being replaced.
            if (vcode.getText().length() > 0)
                vcode.setText("");
            openDialogNew();
        } else if (id == R.id.btn_resend) {
            // Resend uses the number shown on screen, which matches mobile_num after any
            // successful send.
            mobile = tv_mobileNumber.getText().toString().trim();
            if (mobile.isEmpty()) {
                CommonUtilities.showSnack(parent, "Please Enter mobile number");
            } else {
                resend_code(mobile);
            }
        }
    }

    /**
     * Builds a new dialog on each call and overwrites the dialog, entertext_dilog, dialog_parent
     * and posButton fields, so getWebResponse always works with the latest dialog.
     */
    private void openDialogNew() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_resendcodenew, null);
        entertext_dilog = (EditText) dialogView.findViewById(R.id.entertext);

        TextView toolbardialog = (TextView) dialogView.findViewById(R.id.toolbar);
        toolbardialog.setText("Mobile Number");
        dialog_parent = (RelativeLayout) dialogView.findViewById(R.id.dialog_parent);

        CommonUtilities.hideLoading();
        posButton = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        // The submit button starts disabled; only the watcher below enables it.
        posBtnEnableDisable(0);


        entertext_dilog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only at exactly ten characters; nine or eleven keep it
                // disabled.
                if (charSequence.length() == 10) {
                    posBtnEnableDisable(1);
                } else {
                    posBtnEnableDisable(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                eTextString = entertext_dilog.getText().toString().trim();
                mobile_number = SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num");
                CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", mobile_number + " " + eTextString);
                // A number equal to the stored one is refused (compared without case), so only a
                // changed number is sent.
                if (eTextString.equalsIgnoreCase(mobile_number)) {
                    CommonUtilities.showSnackIcon(dialog_parent, "Please enter another mobile number");
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "here ", "aa gyi ");
                    mobile = entertext_dilog.getText().toString().trim();
                    if (mobile.isEmpty()) {
                        CommonUtilities.showSnack(parent, "Please Enter mobile number");
                    } else {
                        resend_code(mobile);
                    }
                }

            }
        });

        builder.setView(dialogView);
        dialog = builder.create();
        // Outside taps cannot close the dialog; any other cancel sends the user back to login and
        // ends this screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
                CodeVarificationActivity.this.finish();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dialog.show();
                } else {
                    // Passes null as revealShow's dialog argument, which revealShow uses only when
                    // hiding.
                    revealShow(dialogView, true, null);
                }
            }
        });
        dialog.show();
    }

    /**
     * 0 disables the button with grey background and black text; any other value enables it with
     * the button drawable and white text.
     */
    private void posBtnEnableDisable(int i) {
        if (i == 0) {
            posButton.setEnabled(false);
            posButton.setBackgroundColor(ContextCompat.getColor(CodeVarificationActivity.this, R.color.grey_link));
            posButton.setTextColor(ContextCompat.getColor(CodeVarificationActivity.this, R.color.black));
        } else {
            posButton.setEnabled(true);
            posButton.setBackground(ContextCompat.getDrawable(CodeVarificationActivity.this, R.drawable.submit_buttonstates5));
            posButton.setTextColor(ContextCompat.getColor(CodeVarificationActivity.this, R.color.white));
        }
    }

    /**
     * Saves eText into eTextString before sending, so the success branch knows which number to
     * store; when offline, no request is made.
     */
    void resend_code(String eText) {
        CallAddr resend;
        CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
        if (NetworkStatus.getInstance(CodeVarificationActivity.this).isConnectedToInternet()) {
            eTextString = eText;
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "user_id"));
            param.add("phone", eTextString);
            param.add("isd_code", "+91");
            resend = new CallAddr(CodeVarificationActivity.this, CommonUtilities.getDomainOneUrl(CodeVarificationActivity.this) + "/app/client_services/module_login.php/" + "send_code", param, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, CodeVarificationActivity.this);
            CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
            resend.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }

    }


    /**
     * Animates the reveal view as a circle that grows from, or shrinks to, its centre; the end
     * radius is half the view's diagonal, so the circle just reaches the corners.
     */
    public void revealShow(View dialogView, boolean show, final android.app.AlertDialog dialog) {

        final View reveal = dialogView.findViewById(R.id.reveal);

        int x = reveal.getWidth();
        int y = reveal.getHeight();

        int startRadius = 0;
        // For a 400 by 300 view: 160000/4 + 90000/4 = 40000 + 22500 = 62500, whose square root is
        // 250, half the 500 diagonal. Each division is done in integers before the sum.
        float endRadius = (float) Math.sqrt(x * x / 4 + y * y / 4);

        if (show) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(reveal, x / 2, y / 2, startRadius, endRadius);
            reveal.setVisibility(View.VISIBLE);
            revealAnimator.start();

        } else {
            // Hiding runs the radius backwards, and the dialog is dismissed and the view hidden
            // only once the animation ends.
            Animator anim = ViewAnimationUtils.createCircularReveal(reveal, x / 2, y / 2, endRadius, startRadius);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    reveal.setVisibility(View.INVISIBLE);

                }
            });
            anim.start();

        }
    }

    @Override
    public void onBackPressed() {
        // Back always ends this screen and opens LoginActivity, dismissing the number dialog if it
        // is open.
        finish();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
        finish();
    }
}
