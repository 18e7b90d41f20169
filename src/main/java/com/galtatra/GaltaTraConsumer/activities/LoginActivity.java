/*
 * Signs the user in with a phone number and password, then gets the app ready before opening the
 * landing screen. A tap on sign-in first checks the fields, then runs AuthenticationTask, which
 * reports back through an AuthenticationListener. On success, the remember-me choice and the
 * credentials are saved to preferences. Push token registration and the category fetch then start
 * together. The progress dialog shown at the start stays up until the category callbacks dismiss
 * it. The hasActivityDestroyed flag is passed to every dialog helper, so a dialog can be skipped
 * once the activity is gone.
 */
package com.galtatra.GaltaTraConsumer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.galtatra.GaltaTraConsumer.GaltaTraApplication;
import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.AuthenticationListener;
import com.galtatra.GaltaTraConsumer.listener.CategoryListener;
import com.galtatra.GaltaTraConsumer.listener.PushTokenRegListener;
import com.galtatra.GaltaTraConsumer.models.AuthenticationModel;
import com.galtatra.GaltaTraConsumer.models.CategoryModel;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.pushnotification.PushNotificationHelper;
import com.galtatra.GaltaTraConsumer.pushnotification.PushResultReceiver;
import com.galtatra.GaltaTraConsumer.task.AuthenticationTask;
import com.galtatra.GaltaTraConsumer.task.CategoryTask;
import com.galtatra.GaltaTraConsumer.task.PushTokenRegTask;
import com.galtatra.GaltaTraConsumer.utils.Constants;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

import java.util.List;

/**
 * Serves as its own click handler for the three controls. It also receives the push registration
 * result through PushResultReceiver.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PushResultReceiver.PushIntentReceiver {



    /**
     * Callers use this factory instead of building the intent themselves. The result carries no
     * extras.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }

    private EditText editTextPhone;
    private EditText edtNewPassword;
    private Button btnSignUp;
    private Button btnSignIn;
    private TextView tvForgotPassword;
    private CheckBox cbRememberMe;
    private CustomProgress progressDialog;
    private PushResultReceiver pushResultReceiver;
    /**
     * Starts false, is set false again in onResume and is set true in onDestroy. It is read
     * through isActivityDestroyed when async callbacks show dialogs.
     */
    private boolean hasActivityDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpSupportActionBar(false, false, getString(R.string.sign_in));
        changeHamburgerIcon(R.drawable.ic_launcher);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasActivityDestroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasActivityDestroyed = true;
    }

    public boolean isActivityDestroyed() {
        return hasActivityDestroyed;
    }

    /**
     * Binds the views and attaches this activity as their click listener. When remember-me is set,
     * it fills the fields from preferences.
     */
    private void initViews() {
        editTextPhone = (EditText) findViewById(R.id.edt_phone);
        edtNewPassword = (EditText) findViewById(R.id.edt_new_password);
        btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);
        btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(this);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        tvForgotPassword.setOnClickListener(this);

        cbRememberMe = (CheckBox) findViewById(R.id.cb_remember_me);
        // The checkbox starts from the stored flag. Ticking it is only written back after an
        // authentication attempt finishes.
        cbRememberMe.setChecked(Utils.getPersistenceBoolean(LoginActivity.this, "remember_me"));

        cbRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });

        // A single dialog instance is shared by the authentication and category callbacks.
        progressDialog = Utils.getProgressDialog(this);


        // The phone field must be filled before the password lookup, because that lookup uses the
        // phone field's text as its preference key.
        if (Utils.getPersistenceBoolean(LoginActivity.this, "remember_me")) {
            editTextPhone.setText(Utils.getPersistenceData(LoginActivity.this, "registered_phone_preference"));
            // The password is stored under the phone number as key
            edtNewPassword.setText(Utils.getPersistenceData(LoginActivity.this, editTextPhone.getText().toString()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_sign_up:
                callSignUpActivity();
                break;

            case R.id.btn_sign_in:
                initSignIn();
                break;

            case R.id.tv_forgot_password:
                callChangePasswordActivity();
                break;

            default:
                break;

        }
    }

    /**
     * Selected when user tap sign in link
     */
    private void initSignIn() {
        // Because && short-circuits, an empty phone is reported once, by hasFieldValidated, and
        // the length check then only sees non-empty input.
        if (hasFieldValidated() && hasPhoneNumberValidated()) {
            initAuthentication();
            // These events are logged once validation passes, not from the listener, so they count
            // sign-in attempts whatever the server answers.
            Answers.getInstance().logSignUp(new SignUpEvent());
            GaltaTraApplication.getInstance().trackEvent("Button click",
                    "LOGIN", "Send event login");
        }
    }

    /**
     * Selected when user tap sign in
     */
    private void initAuthentication() {

        // On success the progress dialog is left showing: initCategoryFetch's callbacks dismiss
        // it. Failure dismisses it here after showing the error.
        AuthenticationListener listener = new AuthenticationListener() {
            @Override
            public void onAuthenticationStart() {
                progressDialog.show();
            }

            @Override
            public void onAuthenticationSuccess() {

                // The flag is saved from the checkbox and then read back. Unticking therefore
                // stops future saving and prefilling, but leaves earlier stored credentials in
                // place.
                Utils.setPersistenceBoolean(LoginActivity.this, "remember_me", cbRememberMe.isChecked());
                if (Utils.getPersistenceBoolean(LoginActivity.this, "remember_me")) {
                    saveDataInPreference();
                }
                // Push registration and the category fetch are both started here. Neither waits
                // for the other.
                initPush();
                initCategoryFetch();
            }

            @Override
            public void onAuthenticationFailure(ErrorModel errorModel) {

                Utils.setPersistenceBoolean(LoginActivity.this, "remember_me", cbRememberMe.isChecked());
                // Only the phone is kept: a refused password must not replace the remembered one.
                if (Utils.getPersistenceBoolean(LoginActivity.this, "remember_me")) {
                    Utils.setPersistenceData(LoginActivity.this, "registered_phone_preference", editTextPhone.getText().toString());
                }
                // For unauthorized errors the server message chooses the response.
                // "OTP_VERIFICATION_REQ" opens OTP entry, "UserNotFound" shows user_not_found, and
                // any other text shows invalid_user_name. These comparisons ignore case.
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_UNAUTHORIZED:
                        if (errorModel.getErrorMessage().equalsIgnoreCase("OTP_VERIFICATION_REQ")) {
                            callOTPActivity();
                        } else if (errorModel.getErrorMessage().equalsIgnoreCase("UserNotFound")){
                            Utils.showGenericDialog(LoginActivity.this, R.string.user_not_found, isActivityDestroyed());
                        } else {
                            Utils.showGenericDialog(LoginActivity.this, R.string.invalid_user_name, isActivityDestroyed());
                        }
                        break;

                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(LoginActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        break;

                    case ERROR_TYPE_SERVER:
                        Utils.showGenericDialog(LoginActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        break;

                    default:
                        break;
                }
                // This runs after every branch, including the OTP case, so the spinner never
                // outlives a failed attempt.
                progressDialog.dismiss();
            }
        };

        AuthenticationModel authenticationModel = new AuthenticationModel();
        // The phone number is sent as the user id.
        String userId = editTextPhone.getText().toString();
        authenticationModel.setUserId(userId);
        authenticationModel.setPassword(edtNewPassword.getText().toString());
        AuthenticationTask authenticationTask = new AuthenticationTask(LoginActivity.this, listener, authenticationModel);
        authenticationTask.authenticate();
    }

    /**
     * Saves the phone number, and the password under that number's key. For example, phone
     * 9876543210 writes registered_phone_preference=9876543210 and a second entry keyed
     * 9876543210. initViews later reads both back.
     */
    private void saveDataInPreference() {
        Utils.setPersistenceData(LoginActivity.this, "registered_phone_preference", editTextPhone.getText().toString());
        Utils.setPersistenceData(LoginActivity.this, editTextPhone.getText().toString(), edtNewPassword.getText().toString());
    }

    /**
     * Unlike sign-up and OTP, this screen is finished here, so back from password change does not
     * return to login.
     */
    private void callChangePasswordActivity() {
        startActivity(ChangePasswordActivity.getIntent(LoginActivity.this));
        finish();
    }


    private void callOTPActivity() {
        Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
        startActivity(intent);
    }

    /**
     * Runs only after a successful authentication. A non-empty list is stored on the application
     * object before the landing screen opens. An empty list shows no_data and leaves the user on
     * this screen.
     */
    private void initCategoryFetch() {

        CategoryListener listener = new CategoryListener() {
            @Override
            public void onCategoryFetchStart() {

            }

            @Override
            public void onCategoryFetchSuccess(List<CategoryModel> categoryModelList) {
                progressDialog.dismiss();
                if (!categoryModelList.isEmpty()) {
                    Utils.getShopChatApplication(LoginActivity.this).setCategoryModelList(categoryModelList);
                    callLandingActivity();
                } else {
                    Utils.showGenericDialog(LoginActivity.this, R.string.no_data, isActivityDestroyed());
                }
            }

            @Override
            public void onCategoryFetchFailure(ErrorModel errorModel) {
                switch (errorModel.getErrorType()) {
                    case ERROR_TYPE_NO_NETWORK:
                        Utils.showNetworkDisableDialog(LoginActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        break;

                    case ERROR_TYPE_SERVER:
                        Utils.showGenericDialog(LoginActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
                        break;

                    // An unauthorized error during the fetch shows nothing. The dismiss below
                    // still runs.
                    case ERROR_TYPE_UNAUTHORIZED:
                        break;

                    default:
                        break;
                }
                progressDialog.dismiss();
            }
        };

        CategoryTask categoryTask = new CategoryTask(LoginActivity.this, listener);
        categoryTask.fetchCategory();
    }

    private void callLandingActivity() {
        // The login activity is not finished, so it remains beneath the landing screen.
        startActivity(LandingActivity.getIntent(LoginActivity.this));
    }


    /**
     * If a registration id is already stored, it is re-sent to the server after a 2000 ms delay on
     * the current thread's looper. Otherwise the push process is started, and its result arrives
     * in onReceiveResult.
     */
    private void initPush() {
        if (!TextUtils.isEmpty(Utils.getPersistenceData(LoginActivity.this, "push_reg_id_pref"))) {
            Log.d(Constants.TAG, "Preference regId: " + Utils.getPersistenceData(LoginActivity.this,
                    "push_reg_id_pref"));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPushTokenRegistrationTask();
                }
            }, 2000);
        } else {
            // The Handler made here ties result delivery to the thread that calls initPush.
            pushResultReceiver = new PushResultReceiver(new Handler());
            pushResultReceiver.setReceiver(LoginActivity.this);
            PushNotificationHelper.pushNotificationProcess(LoginActivity.this, pushResultReceiver);
        }
    }

    /**
     * Checks the phone first and then the password. Only the first empty field gets a dialog.
     */
    private boolean hasFieldValidated() {
        boolean hasValidated = false;
        if (TextUtils.isEmpty(editTextPhone.getText())) {
            Utils.showGenericDialog(LoginActivity.this, R.string.enter_phone, isActivityDestroyed());
        } else if (TextUtils.isEmpty(edtNewPassword.getText())) {
            Utils.showGenericDialog(LoginActivity.this, R.string.enter_new_password, isActivityDestroyed());
        } else {
            hasValidated = true;
        }
        return hasValidated;
    }

    /**
     * Counts characters, not digits. For example, "98765" fails, and any 10-character text passes.
     */
    private boolean hasPhoneNumberValidated() {
        boolean hasValidated;
        if (TextUtils.isEmpty(editTextPhone.getText())) {
            hasValidated = false;
            Utils.showGenericDialog(LoginActivity.this, R.string.phone_number_mandatory, isActivityDestroyed());
        } else if (editTextPhone.length() != 10) {
            hasValidated = false;
            Utils.showGenericDialog(LoginActivity.this, R.string.phone_digit_validation, isActivityDestroyed());
        } else {
            hasValidated = true;
        }
        return hasValidated;
    }


    private void callSignUpActivity() {
        startActivity(SignUpActivity.getIntent(LoginActivity.this));
    }

    /**
     * resultCode is ignored. An id is stored and registered only when none is stored yet, so a
     * repeated result does not trigger a second registration.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultData != null) {
            String regId = resultData.getString("reg_id");
            Log.d(Constants.TAG, "regId: " + regId);
            if (!TextUtils.isEmpty(regId) && TextUtils.isEmpty(Utils.getPersistenceData(LoginActivity.this,
                    "push_reg_id_pref"))) {
                Utils.setPersistenceData(LoginActivity.this, "push_reg_id_pref", regId);
                initPushTokenRegistrationTask();
            }
        }
    }

    /**
     * The token is read from preferences when this runs. Both callers make sure it is stored
     * first: initPush checks it, and onReceiveResult saves it before calling.
     */
    private void initPushTokenRegistrationTask() {

        PushTokenRegListener listener = new PushTokenRegListener() {
            @Override
            public void onPushTokenRegStart() {

            }

            @Override
            public void onPushTokenRegSuccess() {

            }

            @Override
            public void onPushTokenRegFailure(ErrorModel errorModel) {

            }
        };

        PushTokenRegTask pushTokenRegTask = new PushTokenRegTask(LoginActivity.this, listener);
        pushTokenRegTask.registerToken(Utils.getPersistenceData(LoginActivity.this, "push_reg_id_pref"));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit confirmation instead of closing the screen.
        Utils.showExitConfirmationDialog(LoginActivity.this);
    }
}
