/*
 * Opens and closes PostgreSQL JDBC connections from a ConnectionVO, logging failures instead of
 * throwing them.
 */
package provider

import constants.Constants
import java.sql.Connection
import java.sql.DriverManager
import org.slf4j.LoggerFactory
import vo.config.ConnectionVO

class DBConnection {
    private val logger = LoggerFactory.getLogger(this::class.java)

    fun getConnection(connectionVO: ConnectionVO): Connection? {
        var conn: Connection? = null
        var url: String? = null

        try {
            url = "jdbc:postgresql://" + connectionVO.host +
                    ":" + connectionVO.port +
                    "/" + connectionVO.database

            conn = DriverManager.getConnection(url, connectionVO.username, connectionVO.password)

        } catch (e: Exception) {
            logger.error(Constants.ERROR.FAILED_GET_CONNECTION.msg)
            e.printStackTrace()
        }

        return conn
    }

    /**
     * Accepts null and swallows close errors, so it can be called from cleanup paths.
     */
    fun closeConnection(conn: Connection?) {
        try {
            conn?.close()
        } catch (e: Exception) {
            logger.error(Constants.ERROR.FAILED_CLOSE_CONNECTION.msg)
            e.printStackTrace()
        }
    }
}
