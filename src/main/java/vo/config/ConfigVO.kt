/*
 * Holds the full list of connection entries together with one options object shared by them.
 */
package vo.config

import java.io.Serializable

data class ConfigVO(val connections: List<ConnectionVO>, val options: OptionsVO): Serializable
