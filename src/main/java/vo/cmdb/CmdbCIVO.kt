package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * 配置项信息
 *
 */

data class CmdbCIVO(
    @JsonProperty("ci_id")
    val ciId: String,
    @JsonProperty("ci_no")
    val ciNo: String?,
    @JsonProperty("ci_name")
    val ciName: String? = null,
    //描述
    @JsonProperty("ci_desc")
    val ciDesc: String? = null,
    @JsonProperty("ci_status")
    val ciStatus: String,
    @JsonProperty("type_id")
    val typeId: String,
    @JsonProperty("mapping_id")
    val mappingId: String,
    @JsonProperty("interlink")
    val interlink: Boolean = true
):Serializable
