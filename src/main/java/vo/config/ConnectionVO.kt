/*
 * Describes one connection entry; only its username and password can be reassigned after
 * construction.
 */
package vo.config

import java.io.Serializable

data class ConnectionVO(val id: String,
                        val type: String,
                        val host: String,
                        val port: Int,
                        val database: String,
                        var username: String,
                        var password: String): Serializable
