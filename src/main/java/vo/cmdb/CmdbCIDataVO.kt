/*
 * Pairs a CI id and an attribute id with one value, under snake_case JSON keys.
 */
package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * value is a mutable Any?, so any JSON shape can bind to it and it can be replaced later.
 */
data class CmdbCIDataVO(
        @JsonProperty("ci_id")
        val ciId: String,
        @JsonProperty("attribute_id")
        val attributeId: String,
        @JsonProperty("value")
        var value: Any? = null): Serializable
