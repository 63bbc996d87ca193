/*
 * Lets a signed-in user change their password. The button runs checkValidations, which checks the
 * three fields locally and, when they pass and the device is online, posts a change_password form
 * through CallAddr with this activity as the callback. The reply arrives in getWebResponse, which
 * hides the loader and shows the server message in a dialog; on success it also stores a hash of
 * the new password in shared preferences. The success dialog gets this activity as its click
 * listener, so its positive button reaches onClick and closes the screen.
 */
package com.selbelor.android.ieltsStudio.classes;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
 * Acts as both the web-service callback and the success dialog's click listener; the change button
 * itself uses a separate anonymous listener.
 */
public class ChangePassword extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener{

    Toolbar header;
    LinearLayout parent;
    EditText currentPassword, newPassword, confirmPassword;
    Button changePasswordBtn;
    CallAddr service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        header = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(header);
        // Shows the up arrow, whose android.R.id.home press is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Change Password");

        parent = (LinearLayout) findViewById(R.id.parent);
        currentPassword = (EditText) findViewById(R.id.current_pass);
        newPassword = (EditText) findViewById(R.id.new_pass);
        confirmPassword = (EditText) findViewById(R.id.confirm_pass);
        changePasswordBtn =  (Button) findViewById(R.id.change_pass_btn);

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidations();
            }
        });
    }

    // check the validations
    private void checkValidations() {
        // Checks run in order and stop at the first failure, so only one snackbar shows; a field
        // holding only spaces counts as empty because each value is trimmed first.
        CommonUtilities.hideKeyboard(ChangePassword.this);

        if(currentPassword.getText().toString().trim().equals("")){
            CommonUtilities.showSnack(parent, getString(R.string.error_current_passord));
        }
        else if(newPassword.getText().toString().trim().equals("")){
            CommonUtilities.showSnack(parent, getString(R.string.error_new_password));
        }
        else if(confirmPassword.getText().toString().trim().equals("")){
            CommonUtilities.showSnack(parent, getString(R.string.error_confirm_password));
        }
        else if(!newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim())){
            CommonUtilities.showSnack(parent, getString(R.string.error_password_no_match));
        }
        else{
            FormBody.Builder builder =new FormBody.Builder();
            builder.add("action","change_password");
            builder.add("user_id",SharedPrefManager.getPrefVal(ChangePassword.this, "user_id"));
            // The current password is sent exactly as typed, while the new password is sent
            // trimmed, the same value that is later hashed and saved.
            builder.add("current_pass",currentPassword.getText().toString());
            builder.add("new_pass",newPassword.getText().toString().trim());

            // The loader is shown only when a request will really go out, so the offline branch
            // never leaves a spinner up.
            if(NetworkStatus.getInstance(ChangePassword.this).isConnectedToInternet()) {
                CommonUtilities.showLoading(ChangePassword.this, "Loading...", false);
                service = new CallAddr(ChangePassword.this, CommonUtilities.getDomainTwoUrl(ChangePassword.this)+"/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtilities.SERVICE_TYPE.CHANGE_PASSWORD,ChangePassword.this);
                service.execute();
            }
            else {
                CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
            }
        }

    } // check validations end

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // on web service result
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type, boolean isNetworkAvailable) {
        CommonUtilities.hideLoading();
        // Offline is reported only when both the caller's flag and a fresh check say there is no
        // network.
        if (!isNetworkAvailable && !CommonUtilities._isNetworkAvailable(this)) {
            CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
        } else if (response.isEmpty()) {
            CommonUtilities.showDialog(ChangePassword.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.dialog.dismiss();
                    ChangePassword.this.finish();
                }
            }, 1);
        }
        else {
            switch (type){
                case CHANGE_PASSWORD:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A success of 0 shows the server message in a plain dialog and keeps
                            // the screen open; any other number counts as success.
                            if(jsonObject.getInt("success") == 0){
                                CommonUtilities.showDialog(ChangePassword.this, "Message", jsonObject.getString("message"));
                            }
                            else{
                                CommonUtilities.showDialog(ChangePassword.this, "Success", jsonObject.getString("message"),ChangePassword.this, 1);
                                // Hashes the trimmed new password, read from the field before the
                                // fields are cleared below.
                                SharedPrefManager.setPrefVal(ChangePassword.this, "password", CommonUtilities.hashPassword(newPassword.getText().toString().trim()));
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON, or lacks success or message, is
                            // reported along with the response text before the user sees a generic
                            // snackbar.
                            CommonUtilities.sendErrorReport(ChangePassword.this, type, response, e);
                            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                default:
            }
            // Fields are cleared after every non-empty reply, whether the change succeeded or not,
            // so a retry starts blank.
            currentPassword.setText("");
            newPassword.setText("");
            confirmPassword.setText("");
            currentPassword.setFocusable(true);
        }

    } // on web service response end

    @Override
    public void onClick(View v) {
        // Only the success dialog's positive button is expected here, since that dialog is the
        // only place this activity is passed as a listener.
        if (v.getId() == R.id.positive) {
            CommonUtilities.hideDialog();
            ChangePassword.this.finish();
        }
    }
}
