/*
 * Checks what InitProvider reads from its files: the two connections in order with decrypted
 * credentials, the timeout option, the mapping list with its CI and group-list query columns, and
 * the error for a file that does not exist.
 */
package provider

import constants.Constants
import java.io.FileNotFoundException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class InitProviderTest {

  @Test
  fun `configuration holds both connections with user name and password decrypted`() {
    val config = InitProvider().getConfiguration()

    assertEquals(listOf("ems", "itsm"), config.connections.map { it.id })
    config.connections.forEach {
      // Both user name and password are expected to decrypt to the same plain value.
      assertEquals("zenius", it.username)
      assertEquals("zenius", it.password)
    }
    assertEquals(10L, config.options.timeoutSec)
  }

  @Test
  fun `mapping list holds ci columns and the group-list query columns`() {
    val mapping = InitProvider().getMappingList().single()

    assertEquals(mapOf("name" to "host_name", "desc" to "description"), mapping.ci.associate { it.ciColumn to it.queryColumn })
    val groupList = mapping.attribute.single { it.type == Constants.AttributeType.GROUP_LIST.value }
    // queryColumnList is nullable, and the !! fails the test if the group-list attribute has none.
    assertEquals(listOf("disk_name", "disk_size"), groupList.queryColumnList!!.map { it.queryColumn })
  }

  @Test
  fun `a missing file is refused`() {
    val e = assertThrows<FileNotFoundException> { InitProvider().getReadFile("missing.yml") }
    assertEquals(Constants.ERROR.CONFIG_FILE_NOT_FOUND.msg, e.message)
  }
}
