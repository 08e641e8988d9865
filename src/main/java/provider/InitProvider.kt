/*
 * Loads startup data. The YAML configuration becomes a ConfigVO, and the usernames and passwords
 * of its connections are decrypted in place. The JSON mapping file becomes a list of MappingVO.
 * File reading, YAML parsing and decryption come from the inherited UtilProvider helpers, while
 * this class's Jackson mapper converts the parsed sections and the JSON. A malformed connections
 * or options section stops startup with an Error.
 */
package provider

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinModule
import constants.Constants
import org.slf4j.LoggerFactory
import vo.config.ConfigVO
import vo.config.ConnectionVO
import vo.config.OptionsVO
import vo.mapping.MappingVO

class InitProvider: UtilProvider() {

  private val logger = LoggerFactory.getLogger(this::class.java)
  /**
   * KotlinModule lets Jackson build Kotlin classes through their constructors, and JavaTimeModule
   * handles java.time values. Unknown keys in either file are ignored rather than causing a
   * failure.
   */
  private val mapper = ObjectMapper().registerModules(KotlinModule(), JavaTimeModule()).apply {
    disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
  }

  fun getConfiguration(): ConfigVO {
    logger.info("Get [ConfigVO]")

    val configFile = getReadFile(Constants.CONFIG_FILE)
    val ymlMap = getYmlFileToMap(configFile)

    val configVO = ConfigVO(getConnections(ymlMap), getOptions(ymlMap))
    val decryptConfigVO = decryptorConfigVO(configVO)

    if (logger.isDebugEnabled) {
      decryptConfigVO.connections.forEach { logger.debug("Connection: $it") }
      logger.debug("Options: ${decryptConfigVO.options}")
    }

    return decryptConfigVO
  }

  fun getMappingList(): List<MappingVO> {
    logger.info("Get [MappingVO]")

    val mappingFile = getReadFile(Constants.MAPPING_FILE)
    val mappingList: List<MappingVO> = mapper.readValue(mappingFile, object : TypeReference<List<MappingVO>>() {})

    if (logger.isDebugEnabled) {
      logger.debug(mappingList.toString())
    }

    return mappingList
  }

  /**
   * Mutates each ConnectionVO and returns the same ConfigVO, so running it twice would decrypt
   * values that are already plain.
   */
  private fun decryptorConfigVO(configVO: ConfigVO): ConfigVO {
    configVO.connections.forEach {
      it.username = decryptString(it.username)
      it.password = decryptString(it.password)
    }

    return configVO
  }

  private fun getConnections(ymlMap: LinkedHashMap<String, Any>): List<ConnectionVO> {
    logger.debug("Converter Map[connections]")

    val connections = ArrayList<ConnectionVO>()

    try {
      // Any conversion failure, such as a connections value that is not a list of connection
      // objects, is rethrown as ExceptionInInitializerError. That is an Error, so it escapes catch
      // blocks written for Exception.
      connections.addAll(mapper.convertValue(ymlMap["connections"], object : TypeReference<List<ConnectionVO>>() {}))
    } catch (e: Exception) {
      logger.error(Constants.ERROR.FAILED_GET_CONNECTION.msg)
      throw ExceptionInInitializerError(Constants.ERROR.FAILED_GET_CONNECTION.msg)
    }

    return connections
  }

  private fun getOptions(ymlMap: LinkedHashMap<String, Any>): OptionsVO {
    val optionVO: OptionsVO

    try {
      optionVO = mapper.convertValue(ymlMap["options"], object : TypeReference<OptionsVO>() {})
    } catch (e: Exception) {
      logger.error(Constants.ERROR.FAILED_GET_OPTIONS.msg)
      throw ExceptionInInitializerError(Constants.ERROR.FAILED_GET_OPTIONS.msg)
    }

    return optionVO
  }


}
