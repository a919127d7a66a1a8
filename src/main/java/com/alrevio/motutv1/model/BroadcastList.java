/*
 * Jackson-mapped record for one broadcast entry, held in BroadcastText's list and carrying a
 * PropMap; its public fields are bound directly by their JsonProperty names.
 */
package com.alrevio.motutv1.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null fields are left out when written, and the property order fixes the key sequence of the
 * output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "agentIds",
        "channelReleaseId",
        "description",
        "expireTime",
        "id",
        "insertTime",
        "lastTime",
        "lastUpdate",
        "mode",
        "propMap",
        "region",
        "startTime",
        "typeIds",
        "version"
})
public class BroadcastList {

    @JsonProperty("agentIds")
    public String agentIds;
    @JsonProperty("channelReleaseId")
    public Integer channelReleaseId;
    @JsonProperty("description")
    public String description;
    // Declared as Object so any JSON value type can be bound here.
    @JsonProperty("expireTime")
    public Object expireTime;
    // Boxed Integer fields stay null when the key is missing, so NON_NULL then omits them on
    // output.
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("insertTime")
    public String insertTime;
    @JsonProperty("lastTime")
    public Integer lastTime;
    @JsonProperty("lastUpdate")
    public String lastUpdate;
    @JsonProperty("mode")
    public String mode;
    @JsonProperty("propMap")
    public PropMap propMap;
    @JsonProperty("region")
    public String region;
    @JsonProperty("startTime")
    public Integer startTime;
    @JsonProperty("typeIds")
    public String typeIds;
    @JsonProperty("version")
    public Integer version;

}
