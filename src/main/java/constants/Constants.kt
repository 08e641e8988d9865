/*
 * Holds fixed values shared across the program: resource file names, default numbers, and enums
 * whose constants each carry a string in value or msg. Other code uses that string rather than the
 * enum name. DBConnection and InitProvider, for example, use ERROR.msg for their log lines and
 * thrown error messages.
 */
package constants

object Constants {

  /**
   * InitProvider reads these two resources through getReadFile, parsing CONFIG_FILE as YAML and
   * MAPPING_FILE as JSON.
   */
  const val CONFIG_FILE = "configuration.yml"
  const val MAPPING_FILE = "mappingJson.json"
  const val QUERY_FILE = "zeniusQuery.xml"
  const val CINO_LENGTH = 6
  const val DEFAULT_TIMEOUTSEC = 10


  enum class ConnectionType(val value: String) {
    ITSM("itsm"),
    EMS("ems")
  }

  /**
   * InitProvider logs msg and also uses it as the message of the ExceptionInInitializerError it
   * throws, so editing the text changes what callers see.
   */
  enum class ERROR(val msg: String) {
    CONFIG_FILE_NOT_FOUND("Configuration file does not exist"),
    FAILED_GET_CONNECTION("Failed to get connection"),
    FAILED_GET_OPTIONS("Failed to get options"),
    FAILED_CLOSE_CONNECTION("Failed to close connection"),
    NOT_FOUND_QUERY("Query does not exist"),
    FAILED_CMDB_SAVE("Failed to CMDB save")
  }

  enum class QueryId(val value: String) {
    DELETE_CMDB_CI_DATA("deleteCmdbCIData"),
    DELETE_CMDB_CI_GROUP_LIST_DATA("deleteCmdbCIGroupListData"),
    GET_CMDB_CI_DATA_HISTORY("getCmdbCIDataHistory"),
    GET_CMDB_CI_GROUP_LIST_DATA_HISTORY("getCmdbCIGroupListDataHistory"),
    GET_CMDB_CI_HISTORY("getCmdbCIHistoryInCIIds"),
    GET_EXISTS_CMDB_CI_DATA_LIST("getExistsCmdbCIDataList"),
    GET_EXISTS_CMDB_CI_GROUP_LIST_DATA_LIST("getExistsCmdbCIGroupListDataList"),
    GET_LAST_CI_NO_TO_SERVICE("getLastCINoToService"),
    INSERT_CI("insertCI"),
    INSERT_CI_DATA("insertCIData"),
    INSERT_CI_GROUP_LIST_DATA("insertCIGroupListData"),
    INSERT_CI_HISTORY("insertCIHistory"),
    INSERT_CI_DATA_HISTORY("insertCIDataHistory"),
    INSERT_CI_GROUP_LIST_DATA_HISTORY("insertCIGroupListDataHistory"),
    UPDATE_CI("updateCI"),
  }

  enum class SaveType(val value: String) {
    CI_CREATE("ci_create"),
    CI_UPDATE("ci_update"),
    CI_HISTORY("ci_history"),
    CI_DATA_CREATE("ci_data_create"),
    CI_DATA_UPDATE("ci_data_update"),
    CI_DATA_HISTORY("ci_data_history"),
    CI_GROUP_LIST_DATA_CREATE("ci_group_list_data_create"),
    CI_GROUP_LIST_DATA_UPDATE("ci_group_list_data_update"),
    CI_GROUP_LIST_DATA_HISTORY("ci_group_list_data_history")
  }

  /**
   * ALGORITHM is a standard Java Cryptography Architecture name for password-based encryption.
   */
  enum class Encryptor(val value: String) {
    ALGORITHM("PBEWithMD5AndDES"),
    KEY("<ENCRYPTOR_KEY>")
  }

  enum class CIStatus(val value: String) {
    USE("use")
  }

  enum class AttributeType(val value: String) {
    GROUP_LIST("group-list")
  }

}
