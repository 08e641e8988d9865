/*
 * Runs SqlExecutor against the ems connection to check that a numeric value is read back with all
 * its digits and that a batch binds java.sql.Date into a TIMESTAMP column.
 */
package provider

import StubDb
import java.sql.Date
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SqlExecutorTest {

  private val sqlExecutor = SqlExecutor(StubDb.config)
  private val ems = StubDb.config.connections.first { it.id == "ems" }

  @Test
  fun `a numeric with fractional digits is read without losing digits`() {
    // Ten significant digits must come back as a Double exactly equal to 12345678.91.
    assertEquals(12345678.91, sqlExecutor.executeQuery(ems, "SELECT 12345678.91::numeric(12, 2) AS v").single()["v"])
  }

  @Test
  fun `a batch binds a plain date as a timestamp`() {
    // The temp table exists only in this connection, so the batch has to run on this conn.
    DBConnection().getConnection(ems)!!.use { conn ->
      conn.createStatement().execute("CREATE TEMP TABLE t (d TIMESTAMP)")

      assertEquals(true, sqlExecutor.executeBatch(conn, "INSERT INTO t VALUES (?)", listOf(listOf(Date.valueOf("2026-12-11")))))
      val rs = conn.createStatement().executeQuery("SELECT d::text FROM t")
      rs.next()
      // A plain date is stored as midnight on that day.
      assertEquals("2026-12-11 00:00:00", rs.getString(1))
    }
  }
}
