/*
 * Feedback body for a contract log entry: the log id, a rating and a comment, all as strings.
 */
package com.alrebex.hiopennet.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractLogFeedbackRequest {
    @SerializedName("contractLogId")
    @Expose
    private String contractLogId;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("comment")
    @Expose
    private String comment;

    public ContractLogFeedbackRequest(String logId, String rating, String comment) {
        // The parameter logId is stored in contractLogId, and Gson sends it under that same key.
        this.contractLogId = logId;
        this.rating = rating;
        this.comment = comment;
    }
}
