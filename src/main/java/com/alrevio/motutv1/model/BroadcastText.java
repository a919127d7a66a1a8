/*
 * Jackson wrapper holding the broadcastList array of BroadcastList entries.
 */
package com.alrevio.motutv1.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "broadcastList"
})
public class BroadcastText {
    @JsonProperty("broadcastList")
    public List<BroadcastList> broadcastList;

    // Starts with an empty list, so a missing broadcastList key leaves an empty list rather than
    // null.
    public BroadcastText() {
        broadcastList = new ArrayList<BroadcastList>();
    }
}
