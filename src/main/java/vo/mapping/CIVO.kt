/*
 * Pairs a ci-column value with a query-column value, both bound by Jackson from hyphenated JSON
 * keys.
 */
package vo.mapping

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class CIVO(
        @JsonProperty("ci-column")
        val ciColumn: String,
        @JsonProperty("query-column")
        val queryColumn: String): Serializable
