/*
 * Describes one attribute entry read from JSON, with Jackson binding the hyphenated keys to these
 * properties.
 */
package vo.mapping

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class AttributeVO(
        @JsonProperty("type")
        val type: String,
        @JsonProperty("mapping-id")
        val mappingId: String,
        @JsonProperty("query-column")
        val queryColumn: String?,
        @JsonProperty("query-column-list")
        val queryColumnList: List<QueryColumnVO>? ): Serializable
