/*
 * Describes one mapping entry from JSON: the query id and CI type it concerns, the CI number and
 * mapping-id prefixes, the mapping id, and nested lists of CIVO column pairs and AttributeVO
 * entries.
 */
package vo.mapping

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class MappingVO(
        @JsonProperty("query-id")
        val queryId: String,
        @JsonProperty("ci-type")
        val ciType: String,
        @JsonProperty("ci-no-prefix")
        val ciNoPrefix: String,
        @JsonProperty("ci-mapping-id-prefix")
        val ciMappingIdPrefix: String,
        @JsonProperty("ci-mapping-id")
        val ciMappingId: String,
        @JsonProperty("ci")
        val ci: List<CIVO>,
        @JsonProperty("attribute")
        val attribute: List<AttributeVO>): Serializable
