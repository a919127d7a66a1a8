/*
 * Builds a Jackson ObjectMapper that reads empty strings as null objects, ignores unknown
 * properties and accepts a lone value where an array is expected.
 */
package com.alrevio.motutv1.Utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonParser {

    public static ObjectMapper create() {
        ObjectMapper m = new ObjectMapper();

        m.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);

        m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        m.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

        return m;
    }
}
