package com.galtatra.GaltaTraConsumer.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galtatra.GaltaTraConsumer.R;
import com.galtatra.GaltaTraConsumer.listener.ReferralListener;
import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.task.ReferralTask;
import com.galtatra.GaltaTraConsumer.utils.Utils;
import com.galtatra.GaltaTraConsumer.views.CustomProgress;

/**
 * The Class ReferralActivity.
 */
public class ReferralActivity extends BaseActivity {

	/** The progress dialog. */
	private CustomProgress progressDialog;

	/** The edt referral code. */
	private EditText edtReferralCode;

	/** The has activity destroyed. */
	private boolean hasActivityDestroyed;

	/**
	 * Gets the referral activity intent.
	 * 
	 * @param context
	 *            the context
	 * @return the intent
	 */
	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, ReferralActivity.class);
		return intent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral);

		setUpSupportActionBar(false, true, getString(R.string.apply_referral));

		initViews();

	}

	/**
	 * This method initializes the views present on the activity.
	 */
	private void initViews() {
		edtReferralCode = (EditText) findViewById(R.id.edt_referral_code);

		Button btnSendCode = (Button) findViewById(R.id.btn_send_code);
		btnSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasReferralFieldValidated()) {
					showReferralCodeConfirmationDialog();
				}
			}
		});
	}

	/**
	 * This method shows the confirmation dialog with the referral code.
	 */
	private void showReferralCodeConfirmationDialog() {
		// The task starts only after the user confirms the code shown in the message. Edit returns
		// focus to the field without sending anything.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.referral_code_confirmation_dialog, edtReferralCode.getText().toString()))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initReferralTask();
					}
				})
				.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						edtReferralCode.requestFocus();
					}
				})
				.show();
	}

	/**
	 * Inits the referral task.
	 */
	private void initReferralTask() {
		// A new progress dialog is created for each send, and the listener below refers to this
		// attempt's dialog.
		progressDialog = Utils.getProgressDialog(ReferralActivity.this);

		ReferralListener referralListener = new ReferralListener() {
			@Override
			public void onReferralSendStart() {
				progressDialog.show();
			}

			@Override
			public void onReferralSendSuccess() {
				Toast.makeText(ReferralActivity.this, "Referral code has been applied successfully!", Toast.LENGTH_SHORT).show();
				// On success the screen closes and returns to the caller.
				progressDialog.dismiss();
				finish();
			}

			@Override
			public void onReferralSendFailure(ErrorModel errorModel) {
				progressDialog.dismiss();

				// No network shows the network dialog. Server, bad-request and referral errors show
				// the returned message in a generic dialog.
				switch (errorModel.getErrorType()) {
					case ERROR_TYPE_NO_NETWORK:
						Utils.showNetworkDisableDialog(ReferralActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
					case ERROR_TYPE_SERVER:
						Utils.showGenericDialog(ReferralActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
					case ERROR_TYPE_BAD_REQUEST:
						Utils.showGenericDialog(ReferralActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
					case ERROR_TYPE_REFERRAL:
						Utils.showGenericDialog(ReferralActivity.this, errorModel.getErrorMessage(), isActivityDestroyed());
						break;
				}
			}
		};
		// The code is sent exactly as typed, without trimming.
		ReferralTask referralTask = new ReferralTask(this, referralListener, edtReferralCode.getText().toString());
		referralTask.sendReferral();
	}

	/**
	 * Checks if the referral edit text has filled.
	 * 
	 * @return true, if the referral edit text has filled, false otherwise
	 */
	private boolean hasReferralFieldValidated() {
		boolean hasValidated = false;
		// Only empty or null input is rejected, so whitespace alone passes this check.
		if (TextUtils.isEmpty(edtReferralCode.getText())) {
			Utils.showGenericDialog(this, R.string.enter_referral_code, isActivityDestroyed());
		} else {
			hasValidated = true;
		}
		return hasValidated;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag is set once here and never cleared in this class. It is passed to every Utils
		// dialog helper call.
		hasActivityDestroyed = true;
	}

	/**
	 * Returns if the activity has destroyed.
	 * 
	 * @return true, if the activity has destroyed, false otherwise
	 */
	public boolean isActivityDestroyed() {
		return hasActivityDestroyed;
	}
}
