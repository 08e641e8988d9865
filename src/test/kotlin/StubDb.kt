import java.io.File
import provider.DBConnection
import provider.InitProvider

/** Test helper: the stand-in databases under stubs/, reached through configuration.yml. */
object StubDb {
  val config = InitProvider().getConfiguration()

  /** Reloads both stand-in schemas with their seed, then puts the test's own EMS rows in. */
  fun reset(emsRows: String) {
    execute("ems", File("stubs/zenius_ems.sql").readText() + "DELETE FROM zenius_disk; DELETE FROM zenius_server; $emsRows")
    execute("itsm", File("stubs/itsm_cmdb.sql").readText())
  }

  fun execute(id: String, sql: String) {
    connect(id).use { it.createStatement().execute(sql) }
  }

  fun rows(id: String, sql: String): List<List<Any?>> = connect(id).use { conn ->
    val rs = conn.createStatement().executeQuery(sql)
    val rows = mutableListOf<List<Any?>>()
    while (rs.next()) rows.add((1..rs.metaData.columnCount).map { rs.getObject(it) })
    rows
  }

  private fun connect(id: String) = DBConnection().getConnection(config.connections.first { it.id == id })!!
}
