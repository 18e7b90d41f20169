/*
 * Callbacks for sending a chat message: start, success with no payload, and failure carrying an
 * ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;

public abstract class ChatBoardListener {

    public abstract void onSendChatStart();

    public abstract void onSendChatSuccess();

    public abstract void onSendChatFailure(ErrorModel errorModel);
}
