/*
 * Callbacks for a chat fetch: start, success that receives ProductModel objects rather than a
 * chat-specific type, and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.ProductModel;

import java.util.List;

public abstract class ChatListener {


    public abstract void onChatFetchStart();

    public abstract void onChatFetchSuccess(List<ProductModel> productModels);

    public abstract void onChatFetchFailure(ErrorModel errorModel);
}
