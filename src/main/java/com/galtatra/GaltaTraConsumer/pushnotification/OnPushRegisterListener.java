/*
 * Callbacks telling a caller whether push registration succeeded or failed.
 */
package com.galtatra.GaltaTraConsumer.pushnotification;

public interface OnPushRegisterListener {

	void onPushRegistered();

	void onPushRegisterFaild();

}
