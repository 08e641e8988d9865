/*
 * Carries one attribute entry that can be tied to a class id, with each property bound by Jackson
 * to a snake_case JSON key.
 */
package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * classId is the only var and defaults to null, so it can be filled in after construction while
 * the rest stay fixed.
 */
data class CmdbAttributeVO(
        @JsonProperty("class_id")
        var classId: String? = null,
        @JsonProperty("mapping_id")
        val mappingId: String?,
        @JsonProperty("attribute_id")
        val attributeId: String,
        @JsonProperty("attribute_name")
        val attributeName: String,
        @JsonProperty("attribute_desc")
        val attributeDesc: String? = null,
        @JsonProperty("attribute_type")
        val attributeType: String,
        @JsonProperty("attribute_text")
        val attributeText: String,
        @JsonProperty("attribute_value")
        val attributeValue: String): Serializable{
}
