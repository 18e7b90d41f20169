/*
 * Phone check screen: it prefills the phone from stored preferences, then either verifies the
 * typed OTP or asks for a new one, each through its own task and listener. A verified phone is
 * written back to the same preference key, and the sign-in screen replaces this one. Failures of
 * both requests go to showFailure, which picks the dialog by error type.
 */
package com.galtatra.GaltaTraConsumer.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.OTPReGenerateListener;
import com.galtatra.GaltaTraConsumer.listener.OTPVerificationListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.task.OTPReGenerateTask;
import com.galtatra.GaltaTraConsumer.task.OTPVerificationTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

/**
 * Verifies the OTP sent to the registered phone, and can ask for a new one.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtPhone;
    private EditText edtOtp;
    /**
     * One dialog object, shown at each request start and dismissed in every success and failure
     * callback.
     */
    private CustomProgress progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        setUpSupportActionBar(false, true, getString(R.string.verify_otp));
        initViews();
    }

    private void initViews() {
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        // Reads the same key that a successful verification writes below, so after one
        // verification the next visit shows that phone.
        edtPhone.setText(Utils.getPersistenceData(this, "registered_phone_preference"));
        edtOtp = (EditText) findViewById(R.id.edt_otp);

        Button btnVerifyOtp = (Button) findViewById(R.id.btn_verify_otp);
        btnVerifyOtp.setOnClickListener(this);
        Button btnResendOtp = (Button) findViewById(R.id.btn_resend_otp);
        btnResendOtp.setOnClickListener(this);

        progressDialog = Utils.getProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_otp:
                // && stops at the first failed check, so the OTP is only checked once the phone
                // passes, and at most one dialog shows.
                if (hasPhoneValidated() && hasOtpValidated()) {
                    initOTPVerification();
                }
                break;

            case R.id.btn_resend_otp:
                // Resending needs only a valid phone; the OTP field may be empty.
                if (hasPhoneValidated()) {
                    initOTPReGeneration();
                }
                break;

            default:
                break;
        }
    }

    private boolean hasPhoneValidated() {
        boolean hasValidated = false;
        if (TextUtils.isEmpty(edtPhone.getText())) {
            Utils.showGenericDialog(this, R.string.enter_phone, isActivityDestroyed());
        } else if (edtPhone.length() != 10) {
            Utils.showGenericDialog(this, R.string.phone_digit_validation, isActivityDestroyed());
        } else {
            hasValidated = true;
        }
        return hasValidated;
    }

    /**
     * Only emptiness is checked; the OTP's length and content are left to the server.
     */
    private boolean hasOtpValidated() {
        boolean hasValidated = false;
        if (TextUtils.isEmpty(edtOtp.getText())) {
            Utils.showGenericDialog(this, R.string.enter_otp, isActivityDestroyed());
        } else {
            hasValidated = true;
        }
        return hasValidated;
    }

    /**
     * Verifies the OTP; on success the phone is stored and the sign-in screen opens.
     */
    private void initOTPVerification() {
        // Captured before the request so the stored value is the phone that was verified, even if
        // the field is edited while waiting.
        final String phone = edtPhone.getText().toString();

        OTPVerificationListener listener = new OTPVerificationListener() {
            @Override
            public void onOTPVerificationStart() {
                progressDialog.show();
            }

            @Override
            public void onOTPVerificationSuccess() {
                progressDialog.dismiss();
                Toast.makeText(OTPActivity.this, R.string.otp_verified, Toast.LENGTH_SHORT).show();
                // Written only after success, so a refused OTP never replaces the stored phone.
                Utils.setPersistenceData(OTPActivity.this, "registered_phone_preference", phone);
                startActivity(LoginActivity.getIntent(OTPActivity.this));
                finish();
            }

            @Override
            public void onOTPVerificationFailure(ErrorModel errorModel) {
                progressDialog.dismiss();
                showFailure(errorModel);
            }
        };

        OTPVerificationTask otpVerificationTask = new OTPVerificationTask(this, listener, phone,
                edtOtp.getText().toString());
        otpVerificationTask.verifyOTP();
    }

    /**
     * Asks the server to send a new OTP to the phone.
     */
    private void initOTPReGeneration() {
        OTPReGenerateListener listener = new OTPReGenerateListener() {
            @Override
            public void onOTPGenerateStart() {
                progressDialog.show();
            }

            @Override
            public void onOTPGenerateSuccess() {
                progressDialog.dismiss();
                // Success only shows a toast; the screen stays open so the new code can be typed.
                Toast.makeText(OTPActivity.this, R.string.otp_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOTPGenerateFailure(ErrorModel errorModel) {
                progressDialog.dismiss();
                showFailure(errorModel);
            }
        };

        // Reads the phone at the click; unlike verification, nothing is stored on success.
        OTPReGenerateTask otpReGenerateTask = new OTPReGenerateTask(this, listener, edtPhone.getText().toString());
        otpReGenerateTask.regenerateOTP();
    }

    /**
     * Tells why verifying or resending failed: no network, a refused code, or the error's message
     * (the generic server error when it carries none).
     */
    private void showFailure(ErrorModel errorModel) {
        // Checks go in order: no network first, then a bad request, read as a wrong OTP whatever
        // its message, then the error's own message, with the generic server error when that
        // message is empty or null. For example, a failure of another type whose message is null
        // shows error_server.
        if (errorModel.getErrorType() == ErrorModel.Error.ERROR_TYPE_NO_NETWORK) {
            Utils.showNetworkDisableDialog(this, errorModel.getErrorMessage(), isActivityDestroyed());
        } else if (errorModel.getErrorType() == ErrorModel.Error.ERROR_TYPE_BAD_REQUEST) {
            Utils.showGenericDialog(this, R.string.otp_not_match, isActivityDestroyed());
        } else if (TextUtils.isEmpty(errorModel.getErrorMessage())) {
            Utils.showGenericDialog(this, R.string.error_server, isActivityDestroyed());
        } else {
            Utils.showGenericDialog(this, errorModel.getErrorMessage(), isActivityDestroyed());
        }
    }
}
