/*
 * Holds small helpers used elsewhere, such as SqlExecutor's error logging: random ids, exception
 * traces as text, config file lookup, YAML parsing and jasypt decryption of property strings. The
 * methods keep no state besides the logger, so a new instance can be created for each call, as
 * SqlExecutor does.
 */
package provider

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory

import constants.Constants

import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor
import org.slf4j.LoggerFactory

open class UtilProvider {

    private val logger = LoggerFactory.getLogger(this::class.java)

    /**
     * UUID 생성
     * @return UUID
     */
    fun getUUID(): String {
        // A random UUID with its dashes removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * 예외 스택 트레이스를 문자열로 변환
     *
     * @param throwable
     * @return
     */
    fun printStackTraceToString(throwable: Throwable): String? {
        var stackTraceStr: String? = null
        val msgBuff = StringBuffer()
        try {
            // The output follows the printStackTrace layout: the throwable's toString, then one
            // "\tat" line per frame. Causes and suppressed exceptions are not included.
            msgBuff.append(throwable.toString())
            msgBuff.append("\n")
            val elements: Array<StackTraceElement> = throwable.stackTrace
            for (i in elements.indices) {
                msgBuff.append("\tat ")
                msgBuff.append(elements[i].toString())
                msgBuff.append("\n")
            }
            stackTraceStr = msgBuff.toString()
        } catch (ex: Exception) {
            // If building the text fails, only the throwable's toString is returned.
            return throwable.toString()
        }
        return stackTraceStr
    }

    /**
     * # read File
     * 파일 존재 여부를 확인하고 File 객체를 반환한다.
     */
    fun getReadFile(fileName: String): File {
        logger.debug("Read [${fileName}] file")
        val configFile = File(fileName)
        // Only existence is checked, so a directory or an unreadable file passes here and fails
        // later, when it is read.
        if(!configFile.exists()) {
            logger.error(Constants.ERROR.CONFIG_FILE_NOT_FOUND.msg)
            throw FileNotFoundException(Constants.ERROR.CONFIG_FILE_NOT_FOUND.msg)
        }
        return configFile
    }

    /**
     * # File
     * File 파일형식을 Map 형식으로 변환한다.
     */
    fun getYmlFileToMap(configFile : File) : LinkedHashMap<String, Any> {
        logger.debug("Converter [${configFile.name}] file to Map")
        val ymlMapper = ObjectMapper(YAMLFactory())
        ymlMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS); // disable 처리

        // The anonymous TypeReference keeps the generic type, so the top-level YAML mapping is
        // read into a LinkedHashMap that preserves key order; nested values come back as Jackson's
        // default map and list types.
        return ymlMapper.readValue(configFile, object : TypeReference<LinkedHashMap<String,Any>>() {})
    }

    /**
     * # PropertyEncryptionUtil
     * 암호화된 문자열을 복호화한다.
     */
    fun decryptString(encryptStr : String) : String {
        // A new encryptor is built on each call, using the algorithm and password from
        // Constants.Encryptor; decrypt throws if the input was not encrypted with the same
        // settings.
        val encryptor: StandardPBEStringEncryptor = StandardPBEStringEncryptor();
        encryptor.setAlgorithm(Constants.Encryptor.ALGORITHM.value); //암호화 알고리즘
        encryptor.setPassword(Constants.Encryptor.KEY.value); //암호화 키 입력
        return encryptor.decrypt(encryptStr)
    }

}
