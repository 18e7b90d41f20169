/*
 * Callbacks for loading the inbox: start, success with the DiscussionModel list (each may hold
 * per-retailer CTORModel entries), and failure with an ErrorModel.
 */
package com.galtatra.GaltaTraConsumer.listener;

import com.galtatra.GaltaTraConsumer.models.ErrorModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;

import java.util.List;

public abstract class InboxListener {
    public abstract void onInboxFetchStart();

    public abstract void onInboxFetchSuccess(List<DiscussionModel> discussionModelList);

    public abstract void onInboxFetchFailure(ErrorModel errorModel);
}
