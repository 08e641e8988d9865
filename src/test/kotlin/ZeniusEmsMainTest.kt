/*
 * Runs the whole launcher against the seeded EMS and ITSM databases and checks what it writes to
 * the CMDB tables. Before each test, StubDb.reset gives the EMS two servers: A1 with disks '/' and
 * '/var', and B2 with disk '/'. The first test checks new CIs, their attribute rows and their
 * group-list rows. The second checks that an unchanged rerun writes nothing, and that a changed
 * server gets its earlier rows copied to history.
 */
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ZeniusEmsMainTest {

  @BeforeEach
  fun seed() {
    // reset empties zenius_disk and zenius_server before these inserts, so every test sees exactly
    // these two servers and three disks.
    StubDb.reset(
      """
      INSERT INTO zenius_server VALUES ('A1', 'app-a', 'App A', '192.0.2.1', 'Linux'), ('B2', 'app-b', 'App B', '192.0.2.2', 'Linux');
      INSERT INTO zenius_disk VALUES ('A1', '/', 10), ('A1', '/var', 20), ('B2', '/', 30);
      """
    )
  }

  @Test
  fun `a run creates the CIs that the CMDB lacks, numbered after the highest for their prefix`() {
    // This CI belongs to another mapping id but shares the SVR prefix, so new numbering must
    // continue after it: A1 gets 42 and B2 gets 43.
    StubDb.execute("itsm", "INSERT INTO cmdb_ci VALUES ('old', 'SVR000041', 'old', '', 'use', 'TYPE_SERVER', true, 'OTHER_1')")

    ZeniusEmsMain().launcher()

    // Excluding 'old' leaves only the created CIs, and mapping_id is expected as ZENIUS_ followed
    // by the EMS server id.
    assertEquals(
      listOf(listOf("SVR000042", "app-a", "App A", "ZENIUS_A1"), listOf("SVR000043", "app-b", "App B", "ZENIUS_B2")),
      StubDb.rows("itsm", "SELECT ci_no, ci_name, ci_desc, mapping_id FROM cmdb_ci WHERE ci_id <> 'old' ORDER BY ci_no")
    )
    // ATTR_DISK and ATTR_LOCATION have rows with a null value, because the disk details go to the
    // group-list table instead.
    assertEquals(
      listOf(listOf("ATTR_DISK", null), listOf("ATTR_IP", "192.0.2.1"), listOf("ATTR_LOCATION", null), listOf("ATTR_OS", "Linux")),
      StubDb.rows("itsm", "SELECT attribute_id, value FROM cmdb_ci_data JOIN cmdb_ci USING (ci_id) WHERE ci_no = 'SVR000042' ORDER BY 1")
    )
    // Each of A1's disks is one group sequence, 0 for '/' and 1 for '/var', with one row per
    // column; sizes come back as the text "10" and "20".
    assertEquals(
      listOf(
        listOf("ATTR_DISK", 0, "ATTR_DISK_NAME", "/"), listOf("ATTR_DISK", 0, "ATTR_DISK_SIZE", "10"),
        listOf("ATTR_DISK", 1, "ATTR_DISK_NAME", "/var"), listOf("ATTR_DISK", 1, "ATTR_DISK_SIZE", "20")
      ),
      StubDb.rows(
        "itsm",
        "SELECT attribute_id, c_attribute_seq, c_attribute_id, c_value FROM cmdb_ci_group_list_data JOIN cmdb_ci USING (ci_id) " +
          "WHERE ci_no = 'SVR000042' ORDER BY 2, 3"
      )
    )
    // openConnections polls for up to a second, so a connection the launcher leaves open fails
    // here.
    assertEquals(0L, StubDb.openConnections("itsm_cmdb"))
  }

  @Test
  fun `a run updates only the changed CI and writes its earlier rows to history`() {
    ZeniusEmsMain().launcher()
    val before = StubDb.rows("itsm", "SELECT * FROM cmdb_ci_data ORDER BY ci_id, attribute_id")
    // A second run with no EMS change must leave cmdb_ci_data unchanged and write no history.
    ZeniusEmsMain().launcher()
    assertEquals(before, StubDb.rows("itsm", "SELECT * FROM cmdb_ci_data ORDER BY ci_id, attribute_id"))
    assertEquals(listOf(listOf(0L)), StubDb.rows("itsm", "SELECT count(*) FROM cmdb_ci_history"))

    StubDb.execute("ems", "UPDATE zenius_server SET ip_address = '192.0.2.9' WHERE server_id = 'B2'")
    ZeniusEmsMain().launcher()

    // Subquery text reused below to pick out B2's CI.
    val ciB2 = "(SELECT ci_id FROM cmdb_ci WHERE mapping_id = 'ZENIUS_B2')"
    assertEquals(
      listOf(listOf("192.0.2.1"), listOf("192.0.2.9")),
      StubDb.rows("itsm", "SELECT value FROM cmdb_ci_data WHERE attribute_id = 'ATTR_IP' ORDER BY value")
    )
    // With an empty CMDB, B2 was numbered SVR000002; its first change is history seq 1.
    assertEquals(listOf(listOf("SVR000002", 1L)), StubDb.rows("itsm", "SELECT ci_no, seq FROM cmdb_ci_history WHERE ci_id = $ciB2"))
    // A1 did not change, so it has no history row.
    assertEquals(listOf(listOf(1L)), StubDb.rows("itsm", "SELECT count(*) FROM cmdb_ci_history"))
    // History keeps the earlier IP, and it also keeps ATTR_LOCATION's null value.
    assertEquals(
      listOf(listOf(1L, "192.0.2.2"), listOf(1L, null)),
      StubDb.rows(
        "itsm",
        "SELECT seq, value FROM cmdb_ci_data_history WHERE ci_id = $ciB2 AND attribute_id IN ('ATTR_IP', 'ATTR_LOCATION') ORDER BY attribute_id"
      )
    )
    assertEquals(listOf(listOf(null, "App B")), StubDb.rows("itsm", "SELECT ci_icon, ci_desc FROM cmdb_ci_history"))
    // All four of B2's attribute rows are copied at seq 1, not just the changed IP.
    assertEquals(listOf(listOf(4L)), StubDb.rows("itsm", "SELECT count(*) FROM cmdb_ci_data_history WHERE ci_id = $ciB2 AND seq = 1"))
    assertEquals(
      listOf(listOf(1L, "ATTR_DISK_NAME", "disk_name", "/"), listOf(1L, "ATTR_DISK_SIZE", "disk_size", "30")),
      StubDb.rows(
        "itsm",
        "SELECT seq, c_attribute_id, c_attribute_name, c_value FROM cmdb_ci_group_list_data_history WHERE ci_id = $ciB2 ORDER BY 2"
      )
    )
  }
}
