/*
 * Holds one discussion for the inbox. The constructor supplies its id, product id, text and update
 * timestamp. Setters attach a list of per-retailer CTORModel entries, a product model and a seen
 * value later. An isExpanded flag is kept alongside the data, and isSeen reads seen against
 * InboxTask.NOT_SEEN.
 */
package com.galtatra.GaltaTraConsumer.models.dbmodel;

import com.galtatra.GaltaTraConsumer.task.InboxTask;

import java.io.Serializable;
import java.util.List;

public class DiscussionModel implements Serializable {
    private String discussionId, discussionProductId, discussionText;
    private long discussionUpdateTimeStamp;
    private List<CTORModel> ctorModelList;
    private DiscussionProductModel discussionProductModel;
    private boolean isExpanded;
    private int seen;

    /**
     * ctorModelList and discussionProductModel stay null, isExpanded false and seen 0 until their
     * setters run, so iterating the list before setCtorModelList throws a NullPointerException.
     */
    public DiscussionModel(String discussionId, String discussionProductId, String discussionText, long discussionUpdateTimeStamp) {
        this.discussionId = discussionId;
        this.discussionProductId = discussionProductId;
        this.discussionText = discussionText;
        this.discussionUpdateTimeStamp = discussionUpdateTimeStamp;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public String getDiscussionProductId() {
        return discussionProductId;
    }

    public void setDiscussionProductId(String discussionProductId) {
        this.discussionProductId = discussionProductId;
    }

    public String getDiscussionText() {
        return discussionText;
    }

    public void setDiscussionText(String discussionText) {
        this.discussionText = discussionText;
    }

    public long getDiscussionUpdateTimeStamp() {
        return discussionUpdateTimeStamp;
    }

    public void setDiscussionUpdateTimeStamp(long discussionUpdateTimeStamp) {
        this.discussionUpdateTimeStamp = discussionUpdateTimeStamp;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this model.
     */
    public List<CTORModel> getCtorModelList() {
        return ctorModelList;
    }

    /**
     * The list is kept as given. On serialization its elements and discussionProductModel are
     * written too, and any non-serializable one makes writing fail with NotSerializableException.
     */
    public void setCtorModelList(List<CTORModel> ctorModelList) {
        this.ctorModelList = ctorModelList;
    }

    public DiscussionProductModel getDiscussionProductModel() {
        return discussionProductModel;
    }

    public void setDiscussionProductModel(DiscussionProductModel discussionProductModel) {
        this.discussionProductModel = discussionProductModel;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    /**
     * Seen unless seen equals InboxTask.NOT_SEEN. This value is separate from the seen values of
     * the CTORModel entries, which this class never combines.
     */
    public boolean isSeen() {
        return seen != InboxTask.NOT_SEEN;
    }
}
