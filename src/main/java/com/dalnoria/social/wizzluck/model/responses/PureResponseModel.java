package com.dalnoria.social.wizzluck.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the chat calls that return no data: only the success flag, 1 when done.
 */
public class PureResponseModel {
    @SerializedName("success")
    private int success;
}
