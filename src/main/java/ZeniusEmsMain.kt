/*
 * Entry point: main builds one ZeniusEmsMain, whose launcher loads the configuration and the
 * mapping list through a shared InitProvider, then hands both to ZeniusManager and runs it.
 */
import manager.ZeniusManager
import org.slf4j.LoggerFactory
import provider.InitProvider
import vo.config.ConfigVO
import vo.mapping.MappingVO

class ZeniusEmsMain {

  private val logger = LoggerFactory.getLogger(this::class.java)

  private lateinit var config: ConfigVO
  private lateinit var mappingList: List<MappingVO>

  companion object {
    val initProvider = InitProvider()
  }

  fun launcher() {
    logger.info("Zenius EMS Module Start")

    config = initProvider.getConfiguration()
    mappingList = initProvider.getMappingList()

    // Runs only after both lateinit fields have been assigned above.
    ZeniusManager(config = config, mappingList = mappingList).executeManager()

    logger.info("Zenius EMS Module End")
  }

}

fun main(args: Array<String>) {
  ZeniusEmsMain().launcher()
}
