/*
 * Checks that ZeniusQuery.getQuery turns a set parameter into a quoted SQL list and rejects a
 * query id it does not know.
 */
package provider.sql

import constants.Constants
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ZeniusQueryTest {

  private val zeniusQuery = ZeniusQuery()

  @Test
  fun `set parameters go in as a quoted list with quotes doubled`() {
    // linkedSetOf keeps insertion order, which fixes the list order, and the quote in O'Neil must
    // come out doubled.
    val sql = zeniusQuery.getQuery("getCmdbCIListInMappingIds", linkedSetOf("ZENIUS_1", "O'Neil"))

    assertEquals(true, sql.endsWith("WHERE mapping_id IN ('ZENIUS_1', 'O''Neil')"), sql)
  }

  @Test
  fun `an unknown query id is refused`() {
    // The failure carries NOT_FOUND_QUERY as its message.
    val e = assertThrows<Exception> { zeniusQuery.getQuery("noSuchQuery", setOf("x")) }
    assertEquals(Constants.ERROR.NOT_FOUND_QUERY.msg, e.message)
  }
}
