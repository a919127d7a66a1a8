/*
 * Empty Jackson-annotated type with no properties, used as the type of BroadcastList's propMap
 * field.
 */
package com.alrevio.motutv1.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({

})
public class PropMap {
}
