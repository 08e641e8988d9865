/*
 * Holds a mapping id with its query column, named by hyphenated JSON keys and Java-serializable.
 */
package vo.mapping

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class QueryColumnVO(

    @JsonProperty("mapping-id") val mappingId: String,
    @JsonProperty("query-column") val queryColumn: String


): Serializable
