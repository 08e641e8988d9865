import java.io.File
import provider.DBConnection
import provider.InitProvider

/** Test helper: the stand-in databases under stubs/, reached through configuration.yml. */
object StubDb {
  val config = InitProvider().getConfiguration()

  /** Reloads both stand-in schemas with their seed, then puts the test's own EMS rows in. */
  fun reset(emsRows: String) {
    // The seed's EMS rows are deleted first, so a test sees only the rows it passes in.
    execute("ems", File("stubs/zenius_ems.sql").readText() + "DELETE FROM zenius_disk; DELETE FROM zenius_server; $emsRows")
    execute("itsm", File("stubs/itsm_cmdb.sql").readText())
  }

  fun execute(id: String, sql: String) {
    // a lock left by a connection that was not closed fails the test instead of hanging it
    connect(id).use { it.createStatement().execute("SET lock_timeout = '5s'; $sql") }
  }

  /**
   * Each row is a list of getObject values by column position, so count(*) compares as Long.
   */
  fun rows(id: String, sql: String): List<List<Any?>> = connect(id).use { conn ->
    val rs = conn.createStatement().executeQuery(sql)
    val rows = mutableListOf<List<Any?>>()
    while (rs.next()) rows.add((1..rs.metaData.columnCount).map { rs.getObject(it) })
    rows
  }

  /** Connections other than the asking one that stay open on [database], waited on for up to a second. */
  fun openConnections(database: String): Long {
    // pg_backend_pid() is the asking itsm connection, so it is never counted; a connection closed
    // just before may linger briefly, hence 10 checks 100 ms apart.
    val sql = "SELECT count(*) FROM pg_stat_activity WHERE datname = '$database' AND pid <> pg_backend_pid()"
    var open = 0L
    repeat(10) {
      open = rows("itsm", sql).single().single() as Long
      if (open == 0L) return 0L
      Thread.sleep(100)
    }
    return open
  }

  /**
   * Throws NoSuchElementException when configuration.yml has no connection with that id.
   */
  private fun connect(id: String) = DBConnection().getConnection(config.connections.first { it.id == id })!!
}
