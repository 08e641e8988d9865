/*
 * Holds one c_attribute value for a CI with an Int sequence number, each property bound by Jackson
 * to a snake_case JSON key.
 */
package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * cValue is typed Any? and defaults to null, so it can hold any JSON value or none.
 */
data class CmdbCIGroupListDataVO(
        @JsonProperty("ci_id")
        val ciId: String,
        @JsonProperty("attribute_id")
        val attributeId: String,
        @JsonProperty("c_attribute_id")
        val cAttributeId: String,
        @JsonProperty("c_attribute_seq")
        val cAttributeSeq: Int,
        @JsonProperty("c_value")
        val cValue: Any? = null): Serializable
