/*
 * Forgot-password screen: the user types a phone number and a new password, the fields are
 * checked, and a PasswordChangeTask sends them while a progress dialog shows. The task reports
 * through a listener that dismisses the dialog and then either returns to LoginActivity with a
 * toast or shows a dialog chosen by the error type. Back and Up both go through callLoginActivity,
 * so leaving never just closes the screen.
 */
package com.galtatra.GaltaTraConsumer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.PasswordChangeListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.task.PasswordChangeTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

/**
 * Sets a new password for a phone number (forgot password). LoginActivity finishes itself when it
 * opens this screen, so every way out leads back to LoginActivity.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtPhone;
    private EditText edtNewPassword;
    /**
     * Created once in initViews and reused for each request, so the start and end callbacks show
     * and dismiss the same dialog.
     */
    private CustomProgress progressDialog;

    /**
     * Gets the change password activity intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Back mode makes the home button visible; its press is handled by the override near the
        // end of this class.
        setUpSupportActionBar(false, true, getString(R.string.change_password));
        initViews();
    }

    private void initViews() {
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtNewPassword = (EditText) findViewById(R.id.edt_new_password);
        Button btnChangePassword = (Button) findViewById(R.id.btn_change_password);
        btnChangePassword.setOnClickListener(this);

        progressDialog = Utils.getProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_password:
                if (hasFieldValidated()) {
                    initPasswordChange();
                }
                break;

            default:
                break;
        }
    }

    private boolean hasFieldValidated() {
        boolean hasValidated = false;
        // Checks run in order and stop at the first failure, so only one dialog shows; an empty
        // phone never reaches the length check.
        if (TextUtils.isEmpty(edtPhone.getText())) {
            Utils.showGenericDialog(this, R.string.enter_phone, isActivityDestroyed());
        } else if (edtPhone.length() != 10) {
            Utils.showGenericDialog(this, R.string.phone_digit_validation, isActivityDestroyed());
        } else if (TextUtils.isEmpty(edtNewPassword.getText())) {
            Utils.showGenericDialog(this, R.string.enter_new_password, isActivityDestroyed());
        } else {
            hasValidated = true;
        }
        return hasValidated;
    }

    /**
     * Sends the new password; on success the sign-in screen opens again.
     */
    private void initPasswordChange() {
        // Callbacks come after the request, possibly after the screen is gone; isActivityDestroyed
        // is passed to each dialog helper so a late answer shows no dialog on a destroyed screen.
        PasswordChangeListener listener = new PasswordChangeListener() {
            @Override
            public void onPasswordChangeStart() {
                progressDialog.show();
            }

            @Override
            public void onPasswordChangeSuccess() {
                progressDialog.dismiss();
                Toast.makeText(ChangePasswordActivity.this, R.string.password_changed, Toast.LENGTH_SHORT).show();
                callLoginActivity();
            }

            @Override
            public void onPasswordChangeFailure(ErrorModel errorModel) {
                progressDialog.dismiss();
                // No network gets its own dialog; any other error shows the error's own message,
                // or the generic change error when that message is empty or null.
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(ChangePasswordActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        break;

                    default:
                        if (TextUtils.isEmpty(errorModel.getErrorMessage())) {
                            Utils.showGenericDialog(ChangePasswordActivity.this, R.string.password_change_error, isActivityDestroyed());
                        } else {
                            Utils.showGenericDialog(ChangePasswordActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        }
                        break;
                }
            }
        };

        // The field texts are read at the click, then initPasswordChange starts the task.
        PasswordChangeTask passwordChangeTask = new PasswordChangeTask(this, listener,
                edtPhone.getText().toString(), null, edtNewPassword.getText().toString());
        passwordChangeTask.initPasswordChange();
    }

    /**
     * Opens LoginActivity again and closes this screen.
     */
    private void callLoginActivity() {
        startActivity(LoginActivity.getIntent(this));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Replaces BaseActivity's plain finish on Up, so Up matches Back and reopens the sign-in
        // screen.
        if (item.getItemId() == android.R.id.home) {
            callLoginActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never just pops this screen.
        callLoginActivity();
    }
}
