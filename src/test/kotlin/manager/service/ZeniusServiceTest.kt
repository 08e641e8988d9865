/*
 * Tests how ZeniusService numbers CIs and how its save behaves on failure, plus a ZeniusManager
 * run with two mappings that share a CI prefix. The seed holds two servers and no disks. The two
 * failure tests expect an SQLException and a cmdb_ci table left exactly as it was before the run.
 */
package manager.service

import StubDb
import constants.Constants
import java.sql.SQLException
import manager.ZeniusManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import provider.InitProvider
import vo.cmdb.CmdbCIDataVO
import vo.cmdb.CmdbCIVO

class ZeniusServiceTest {

  @BeforeEach
  fun seed() {
    StubDb.reset("INSERT INTO zenius_server VALUES ('A1', 'app-a', 'App A', '192.0.2.1', 'Linux'), ('B2', 'app-b', 'App B', '192.0.2.2', 'Linux');")
  }

  @Test
  fun `CI numbers start at 000001 and continue after the highest for their prefix`() {
    val service = ZeniusService(StubDb.config)
    // On an empty CMDB, numbering starts at 000001.
    assertEquals("SVR000001", service.getCINo("SVR"))

    StubDb.execute(
      "itsm",
      "INSERT INTO cmdb_ci VALUES ('c1', 'SVR000041', 'a', '', 'use', 'TYPE_SERVER', true, 'X_1'), " +
        "('c2', 'NET000099', 'b', '', 'use', 'TYPE_SERVER', true, 'X_2')"
    )
    // NET000099 has another prefix and is ignored, so the next number is 41 + 1.
    assertEquals("SVR000042", service.getCINo("SVR"))
    // The renewal number follows the given SVR000009, not the table's highest, SVR000041.
    assertEquals("SVR000010", service.getRenewalCINo("SVR", "SVR000009"))
  }

  @Test
  fun `two mappings with one prefix go on numbering across both`() {
    val mapping = InitProvider().getMappingList().single()

    // The copy differs only in mapping id prefix, so both mappings draw numbers from the same SVR
    // sequence.
    ZeniusManager(StubDb.config, listOf(mapping, mapping.copy(ciMappingIdPrefix = "OTHER_"))).executeManager()

    // The OTHER_ CIs get 3 and 4 rather than starting again at 1.
    assertEquals(
      listOf(listOf("SVR000001", "ZENIUS_A1"), listOf("SVR000002", "ZENIUS_B2"), listOf("SVR000003", "OTHER_A1"), listOf("SVR000004", "OTHER_B2")),
      StubDb.rows("itsm", "SELECT ci_no, mapping_id FROM cmdb_ci ORDER BY ci_no")
    )
  }

  @Test
  fun `a save that the database refuses part way fails and leaves the CMDB as it was`() {
    val ci = CmdbCIVO("c1", "SVR000001", "app-a", "App A", "use", "TYPE_SERVER", "ZENIUS_A1")

    val e = assertThrows<SQLException> {
      // The CI row comes before a data row whose attribute the database refuses.
      ZeniusService(StubDb.config).saveToCmdb(
        listOf(ci), listOf(CmdbCIDataVO("c1", "NO_SUCH_ATTRIBUTE", "x")), emptyList(), emptyList(), emptyList(), emptyList()
      )
    }

    // The error carries FAILED_CMDB_SAVE as its message, and the count of 0 shows the CI insert
    // was rolled back.
    assertEquals(Constants.ERROR.FAILED_CMDB_SAVE.msg, e.message)
    assertEquals(listOf(listOf(0L)), StubDb.rows("itsm", "SELECT count(*) FROM cmdb_ci"))
  }

  @Test
  fun `a step that reports failure without an error rolls back what the earlier steps wrote`() {
    // a CI with no data rows: deleting its data removes nothing, which the delete step reports as failure
    StubDb.execute("itsm", "INSERT INTO cmdb_ci VALUES ('hand', 'SVR000001', 'app-a', 'old', 'use', 'TYPE_SERVER', true, 'ZENIUS_A1')")

    // The run fails with an SQLException even though no statement raised a database error.
    assertThrows<SQLException> { ZeniusManager(StubDb.config, InitProvider().getMappingList()).executeManager() }

    // Only the hand-made CI remains, so anything the run wrote before the failing step was undone.
    assertEquals(listOf(listOf("hand")), StubDb.rows("itsm", "SELECT ci_id FROM cmdb_ci"))
    assertEquals(0L, StubDb.openConnections("itsm_cmdb"))
  }
}
