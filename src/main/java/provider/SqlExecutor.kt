/*
 * Runs SQL through JDBC for the rest of the program. executeQuery borrows a connection from
 * ZeniusService.dbConnection, runs a query and turns each row into a map keyed by lower-cased
 * column name. executeUpdate and executeBatch run statements on a connection the caller supplies;
 * they report failure as false instead of throwing, and roll back and close that connection first.
 * executeBatch binds each parameter row through setPsmtParameter, which also rebuilds the SQL text
 * with the values filled in and stores it in sqlLog. getSqlLog reads that text afterwards, so it
 * reflects only the most recent row bound by this instance.
 */
package provider

import java.io.IOException
import java.io.Reader
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Timestamp
import java.sql.Types
import java.util.Date
import java.util.Locale
import java.util.StringTokenizer

import constants.Constants
import manager.service.ZeniusService

import org.slf4j.LoggerFactory

import vo.config.ConfigVO
import vo.config.ConnectionVO

class SqlExecutor (
    private val config: ConfigVO
) {

    private val logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Holds the literal query text built by the last setPsmtParameter call; it is replaced on
     * every call, even when binding fails, and is shared by all calls on this instance.
     */
    private var sqlLog: StringBuffer = StringBuffer()
    /**
     * 조회 쿼리 실행
     *
     * @param query
     * @return
     */
    fun executeQuery(
        connectionVO: ConnectionVO,
        query: String
    ): MutableList<MutableMap<String, Any?>> {
        var conn: Connection? = null
        var rs:ResultSet? = null
        val list = mutableListOf<MutableMap<String, Any?>>()
        try {

            // The connection comes from the shared connection service, not from the caller; a null
            // connection is turned into an SQLException carrying the FAILED_GET_CONNECTION
            // message.
            conn = ZeniusService.dbConnection.getConnection(connectionVO)
            if (conn != null) {
                val psmt = conn.prepareStatement(query)
                // The timeout in seconds comes from the options when set, otherwise from
                // Constants.DEFAULT_TIMEOUTSEC.
                psmt.queryTimeout = config.options.timeoutSec?.toInt() ?: Constants.DEFAULT_TIMEOUTSEC
                rs = psmt.executeQuery()
                // All rows are copied into plain maps before the connection is closed, so the
                // returned list stays readable afterwards.
                list.addAll(resultSetToListMap(rs))
                conn.close()
            } else throw SQLException(Constants.ERROR.FAILED_GET_CONNECTION.msg)
        } catch (e: Exception) {
            // On any failure the connection is closed, the trace is logged, and the same exception
            // is rethrown to the caller.
            conn?.close()
            logger.error(UtilProvider().printStackTraceToString(e))
            e.printStackTrace()
            throw e
        }
        return list
    }

    /**
     * 쿼리 실행 성공 실패 확인
     *
     * @param conn
     * @param sql
     * @return 성공: true, 실패: false
     * @throws SQLException
     */
    fun executeUpdate(conn: Connection, sql: String): Boolean {
        // Returns true only when at least one row was affected, so an UPDATE or DELETE that
        // matches nothing returns false, just like a failed statement.
        var isSuccess = false
        try {
            val psmt = conn.prepareStatement(sql)
            val cnt = psmt.executeUpdate()
            psmt.close()
            if (cnt > 0) isSuccess = true
        } catch (e: Exception) {
            isSuccess = false
            logger.error(UtilProvider().printStackTraceToString(e))
            // Errors are not rethrown: the caller's connection is rolled back and closed here, so
            // it cannot be reused after a false result.
            conn.rollback()
            conn.close()
            e.printStackTrace()
        }
        return isSuccess
    }

    /**
     * 파라미터 목록으로 배치 실행
     * @param conn
     * @param sql
     * @return
     * @throws SQLException
     */
    fun executeBatch(conn: Connection, sql: String, list: List<List<Any?>>): Boolean {
        var isSuccess = false
        try {
            val psmt = conn.prepareStatement(sql)

            psmt.queryTimeout = config.options.timeoutSec?.toInt() ?: Constants.DEFAULT_TIMEOUTSEC
            // Each inner list is one parameter row: it is bound, queued with addBatch, and then
            // its parameters are cleared so values from one row never carry over to the next.
            list.forEach {
                setPsmtParameter(it, sql, psmt)
                psmt.addBatch()
                psmt.clearParameters()
            }
            psmt.executeBatch()
            psmt.clearBatch()
            psmt.close()
            // Success means only that executeBatch did not throw; the per-row update counts are
            // not checked.
            isSuccess = true
        } catch (e: Exception) {
            isSuccess = false
            logger.error(UtilProvider().printStackTraceToString(e))
            // As in executeUpdate, a failure rolls back and closes the caller's connection and
            // returns false.
            conn.rollback()
            conn.close()
            e.printStackTrace()
        }
        return isSuccess
    }

    /**
     * ResultSet to List<Map<String, Any>>
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    private fun resultSetToListMap(rs: ResultSet): MutableList<MutableMap<String, Any?>> {
        val list: MutableList<MutableMap<String, Any?>> = mutableListOf()

        // One map is built per row. Column names are lower-cased with the default locale, so two
        // columns with the same name leave only the later value.
        while (rs.next()) {
            val vo: MutableMap<String, Any?> = mutableMapOf()
            var value: Any? = null
            val rsmd = rs.metaData
            val numberOfColumns = rsmd.columnCount
            for (i in 1..numberOfColumns) {

                when (rsmd.getColumnType(i)) {
                    Types.VARCHAR, Types.CHAR, Types.LONGVARCHAR -> {
                        value = rs.getString(i)
                    }

                    Types.TIMESTAMP -> {
                        value = rs.getTimestamp(i)
                    }

                    Types.DATE -> {
                        value = rs.getDate(i)
                    }

                    // Whole numbers (scale zero or less) become Int when strictly inside the Int
                    // range, otherwise Long; fractional values become Double. For example, 42
                    // gives Int 42, 3000000000 gives Long, and 1.50 gives Double 1.5. SQL NULL
                    // stays null.
                    Types.DECIMAL, Types.NUMERIC -> {
                        val bd = rs.getBigDecimal(i)
                        value = if(bd != null) {
                            if (bd.scale() <= 0) {
                                val longValue = bd.toLong()
                                if (longValue < Int.MAX_VALUE && longValue > Int.MIN_VALUE)
                                    bd.toInt()
                                else longValue
                            } else {
                                bd.toDouble()
                            }
                        }else null
                    }

                    // SQL NULL is detected through getBigDecimal and stored as an empty string,
                    // unlike the DECIMAL branch, which stores null.
                    Types.DOUBLE, Types.REAL -> {
                        val bd = rs.getBigDecimal(i)
                        value = if(bd == null) "" else rs.getDouble(i)
                    }

                    // Both INTEGER and BIGINT are read as Long, with SQL NULL stored as an empty
                    // string.
                    Types.INTEGER, Types.BIGINT -> {
                        val bd = rs.getBigDecimal(i)
                        value = if(bd == null) "" else rs.getLong(i)
                    }

                    // CLOB content is read through its character stream into one String; a null
                    // stream gives an empty string.
                    Types.CLOB -> {
                        var rd: Reader? = null
                        val sb = StringBuffer()

                        try {
                            rd = rs.getCharacterStream(i)

                            if (rd != null) {
                                val nSize = 1024
                                val cArr = CharArray(nSize)
                                var nLen = 0

                                // read returns -1 at the end of the stream and may fill fewer than
                                // nSize chars per call, so only the first nLen chars of each chunk
                                // are appended.
                                while (rd.read(cArr, 0, nSize).also { nLen = it } != -1) {
                                    sb.append(cArr, 0, nLen)
                                }
                                rd.close()
                            }
                        } catch (e: Exception) {
                            // Any read error is rethrown as an SQLException carrying the original
                            // message, and the reader is closed again in finally.
                            throw SQLException("" + e.message)
                        } finally {
                            if (rd != null) {
                                try {
                                    rd.close()
                                } catch (ie: IOException) {
                                    ie.printStackTrace()
                                }
                            }
                        }

                        value = sb.toString()
                    }//CLOB 처리

                    else -> { value = rs.getObject(i) }
                }
                vo[rsmd.getColumnName(i).lowercase(Locale.getDefault())] = value
            }
            list.add(vo)
        }

        return list
    }

    /**
     * 파라미터 쿼리 바인딩 및 로그용 쿼리 문자열 생성
     *
     * @param objArr
     * @param sql
     * @param psmt
     * @throws SQLException
     */
    private fun setPsmtParameter(objArr: List<Any?>, sql: String, psmt: PreparedStatement) {
        var buf:StringBuffer = StringBuffer()
        try {
            // Parameters are bound by position, so list index 0 goes to JDBC index 1.
            for (i in 0..objArr.size - 1) {
                val obj = objArr[i]
                when(obj){
                    is String -> {
                        psmt.setString(i + 1,obj)
                    }
                    is Int -> {
                        psmt.setInt(i + 1, obj)
                    }
                    is Long -> {
                        psmt.setLong(i + 1, obj)
                    }
                    is Double -> {
                        psmt.setDouble(i + 1, obj)
                    }
                    is Float -> {
                        psmt.setFloat(i + 1, obj)
                    }
                    is Date, is Timestamp -> {
                        // Timestamp is itself a Date, so the as? cast picks it up first; a plain
                        // Date is converted via its millisecond time, so the time of day is kept.
                        psmt.setTimestamp(i + 1, obj as? Timestamp ?: Timestamp((obj as Date).time))
                    }
                    else -> {
                        // null and any other type fall through to setObject.
                        psmt.setObject(i + 1, obj)
                    }
                }
            }

            // '?' 자리에 파라미터 값을 채워 로그용 쿼리 문자열을 만든다
            var queMarkCount = 0
            // A space is appended so that a '?' at the very end still leaves a following token,
            // which is when its value gets written. For "INSERT INTO t VALUES (?, ?)" with [1,
            // "a"], the tokens are "INSERT INTO t VALUES (", ", " and ") ", giving "INSERT INTO t
            // VALUES (1, 'a') ".
            val tok = StringTokenizer("$sql ", "?")
            while (tok.hasMoreTokens()) {
                val oneChunk = tok.nextToken()
                buf.append(oneChunk)
                try {
                    val token = if (objArr.size > queMarkCount) {
                        val param = objArr[queMarkCount++]
                        // Strings and dates are wrapped in single quotes; numbers and null are
                        // written in their toString form.
                        if(param !is String && param !is Date && param !is Timestamp){
                            param.toString()
                        } else "'$param'"
                    } else {
                        if(tok.hasMoreTokens()) { null } else ""
                    }
                    buf.append(token)
                } catch (e :Throwable) {
                    buf.append("ERROR WHEN PRODUCING QUERY STRING FOR LOG.$e")
                }
            }
            if (buf.isEmpty()) {
                buf.append(sql)
            }
        } catch (e: Exception) {
            logger.error(UtilProvider().printStackTraceToString(e))
            e.printStackTrace()
            throw e
        }finally {
            // finally stores the text even when binding throws, so getSqlLog can show the partly
            // built query.
            sqlLog = buf
        }
    }

    /**
     * Returns the text built for the last row bound by executeBatch, or an empty string if no row
     * has been bound yet.
     */
    fun getSqlLog(): String {
        return sqlLog.toString()
    }

}
