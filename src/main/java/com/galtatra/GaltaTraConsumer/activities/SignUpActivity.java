/*
 * Collects a name, phone and password, checks them here, then hands them to RegistrationTask
 * together with a listener that drives the progress dialog and handles the outcome. initViews has
 * to run before any click, because it sets the text fields and the progress dialog that the check
 * and the listener use. A register tap first goes through hasFieldValidated, which stops at the
 * first failing field and shows a dialog. Only when every field passes does initRegistration run.
 * On success the phone and name are saved under preference keys and OTPActivity replaces this
 * screen; on failure a dialog explains the error.
 */
package com.galtatra.GaltaTraConsumer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.RegistrationListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.task.RegistrationTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

/**
 * Registers a new user, then opens OTPActivity to verify the phone number.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtName;
    private EditText edtPhone;
    private EditText edtPassword;
    /**
     * Created once in initViews and reused for every attempt: the start callback shows it, and
     * both the success and the failure callbacks dismiss it.
     */
    private CustomProgress progressDialog;

    /**
     * Gets the sign up activity intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setUpSupportActionBar(false, true, getString(R.string.sign_up));
        initViews();
    }

    private void initViews() {
        edtName = (EditText) findViewById(R.id.edt_name);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        Button btnRegister = (Button) findViewById(R.id.btn_register);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        btnRegister.setOnClickListener(this);

        // This must run before the first register tap, or the listener callbacks would reach a
        // null dialog.
        progressDialog = Utils.getProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_register is wired to this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.btn_register:
                if (hasFieldValidated()) {
                    initRegistration();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks the fields in order: name, phone, password, then the phone's length.
     *
     * @return true, if every field is valid
     */
    private boolean hasFieldValidated() {
        boolean hasValidated = false;
        if (TextUtils.isEmpty(edtName.getText())) {
            Utils.showGenericDialog(this, R.string.enter_name, isActivityDestroyed());
        } else if (TextUtils.isEmpty(edtPhone.getText())) {
            Utils.showGenericDialog(this, R.string.enter_phone, isActivityDestroyed());
        } else if (TextUtils.isEmpty(edtPassword.getText())) {
            Utils.showGenericDialog(this, R.string.enter_password, isActivityDestroyed());
        } else if (edtPhone.length() != 10) {
            Utils.showGenericDialog(this, R.string.phone_digit_validation, isActivityDestroyed());
        } else {
            hasValidated = true;
        }
        return hasValidated;
    }

    /**
     * Sends the registration; on success the phone and name are stored and OTPActivity opens.
     */
    private void initRegistration() {
        // The name and phone are final so the anonymous listener can store them on success; the
        // password only goes to the task.
        final String name = edtName.getText().toString();
        final String phone = edtPhone.getText().toString();
        String password = edtPassword.getText().toString();

        RegistrationListener listener = new RegistrationListener() {
            @Override
            public void onRegistrationStart() {
                progressDialog.show();
            }

            @Override
            public void onRegistrationSuccess() {
                progressDialog.dismiss();
                // The keys are literal strings here, so any code that reads these values back must
                // use exactly the same text.
                Utils.setPersistenceData(SignUpActivity.this, "registered_phone_preference", phone);
                Utils.setPersistenceData(SignUpActivity.this, "registered_name_preference", name);
                // finish runs after the start, so that Back from OTPActivity does not return to
                // this filled-in form.
                startActivity(new Intent(SignUpActivity.this, OTPActivity.class));
                finish();
            }

            @Override
            public void onRegistrationFailure(ErrorModel errorModel) {
                progressDialog.dismiss();
                switch (errorModel.getErrorType()) {
                    // The no-network error gets the network dialog with the error's message; every
                    // other error type falls to the default branch.
                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(SignUpActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        break;

                    default:
                        // An empty server message falls back to the registration_error string, so
                        // the user never sees a blank dialog.
                        if (TextUtils.isEmpty(errorModel.getErrorMessage())) {
                            Utils.showGenericDialog(SignUpActivity.this, R.string.registration_error, isActivityDestroyed());
                        } else {
                            Utils.showGenericDialog(SignUpActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        }
                        break;
                }
            }
        };

        // The task receives the values that were just validated, and reports back through the
        // listener built above.
        RegistrationTask registrationTask = new RegistrationTask(this, listener, name, phone, password);
        registrationTask.register();
    }
}
