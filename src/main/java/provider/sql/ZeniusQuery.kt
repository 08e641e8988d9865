/*
 * Loads named SQL texts from an XML file once, when an instance is built, and hands them out by
 * id. The constructor fills a map from each node element's id attribute to its trimmed text, and
 * every getter reads from that map. Every getter throws when the id is absent or maps to empty
 * text. Several getters then replace every ? in the text with a comma-separated list of quoted
 * values built by setToStr, or with a raw string, before returning it. The save getter picks the
 * query id from a save type and returns an empty string for a type it does not handle.
 */
package provider.sql

import constants.Constants
import constants.Constants.ERROR
import constants.Constants.QueryId
import constants.Constants.SaveType
import javax.xml.parsers.DocumentBuilderFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.w3c.dom.Element

class ZeniusQuery{
    private val logger: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * Filled only in init. A repeated id in the XML keeps the text of the last node with that id,
     * and a node without an id attribute is stored under the empty key.
     */
    private val queryMap = mutableMapOf<String, String>()

    init {
        logger.info("[zeniusQuery.xml] initialize")

        try {
            val dbFactory = DocumentBuilderFactory.newInstance()
            dbFactory.isIgnoringElementContentWhitespace = true // 빈 노드 무시
            val dBuilder = dbFactory.newDocumentBuilder()
            // Any parse or I/O failure reaches the catch below and aborts construction.
            val doc = dBuilder.parse(Constants.QUERY_FILE)

            val root = doc.documentElement
            
            // Searches all descendants of the root, not only its direct children, so nested node
            // elements are loaded too.
            val nodeList = root.getElementsByTagName("node")

            for (i in 0 until nodeList.length) {
                // The cast holds because getElementsByTagName yields only elements.
                val node = nodeList.item(i) as Element
                val id = node.getAttribute("id")
                // textContent joins the text of all child nodes, so any markup inside a node is
                // flattened into the query text.
                val value = node.textContent.trim() // 값
                queryMap[id] = value
            }
        } catch (e: Exception) {
            logger.error("Error converting [zeniusQuery.xml]")
            e.printStackTrace()
            // Rethrowing means no instance is left holding a partly filled map.
            throw e
        }
    }

    /**
     * Returns the text exactly as loaded, with no substitution.
     */
    fun getQuery(queryId: String): String {
        val queryStr = queryMap[queryId]
        // A node whose text trims to nothing counts as missing, the same as an unknown id.
        if(queryStr.isNullOrEmpty()){
            logger.error("[${queryId}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr
    }

    fun getQuery(queryId: String, parameters: Set<String>): String {
        var queryStr = queryMap[queryId]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${queryId}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        if(parameters.isNotEmpty()){
            // String.replace swaps every ?, not just the first, so each placeholder gets the whole
            // list. For {"a", "b"} the text IN (?) becomes IN ('a', 'b'). An empty set leaves
            // every ? in place.
            queryStr = queryStr.replace("?", setToStr(parameters))
        }

        return queryStr
    }

    fun getQuery(queryId: String, parameter: String): String {
        var queryStr = queryMap[queryId]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${queryId}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        if(parameter.isNotEmpty()){
            // The parameter goes in as given, with no quotes added, unlike the Set overload. An
            // empty parameter leaves every ? unchanged.
            queryStr = queryStr.replace("?", parameter)
        }

        return queryStr
    }

    fun getExistsCmdbCIDataList(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_EXISTS_CMDB_CI_DATA_LIST.value]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${QueryId.GET_EXISTS_CMDB_CI_DATA_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        // Unlike the Set overload of getQuery, there is no empty check here, so an empty set turns
        // each ? into an empty string.
        queryStr = queryStr.replace("?", setToStr(ciIds))

        return queryStr
    }

    fun getExistsCmdbCIGroupListDataList(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_EXISTS_CMDB_CI_GROUP_LIST_DATA_LIST.value]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${QueryId.GET_EXISTS_CMDB_CI_GROUP_LIST_DATA_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        queryStr = queryStr.replace("?", setToStr(ciIds))

        return queryStr
    }

    fun getCmdbCIHistory(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_CMDB_CI_HISTORY.value]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${QueryId.GET_CMDB_CI_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        // Matching ? through a regex also replaces every occurrence, giving the same result as the
        // literal replace used by the other list getters for these values.
        queryStr = queryStr.replace("\\?".toRegex(), setToStr(ciIds))

        return queryStr
    }

    fun getCmdbCIDataHistory(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_CMDB_CI_DATA_HISTORY.value]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${QueryId.GET_CMDB_CI_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        queryStr = queryStr.replace("\\?".toRegex(), setToStr(ciIds))

        return queryStr
    }

    fun getCmdbCIGroupListDataHistory(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_CMDB_CI_GROUP_LIST_DATA_HISTORY.value]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${QueryId.GET_CMDB_CI_GROUP_LIST_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        queryStr = queryStr.replace("\\?".toRegex(), setToStr(ciIds))

        return queryStr
    }

    fun deleteCmdbCIData(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.DELETE_CMDB_CI_DATA.value]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${QueryId.DELETE_CMDB_CI_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        // Same substitution as the exists getters: every ? receives the full quoted list, and an
        // empty set leaves nothing in its place.
        queryStr = queryStr.replace("?", setToStr(ciIds))

        return queryStr
    }

    fun deleteCmdbCIGroupListData(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.DELETE_CMDB_CI_GROUP_LIST_DATA.value]
        if(queryStr.isNullOrEmpty()){
            logger.error("[${QueryId.DELETE_CMDB_CI_GROUP_LIST_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        queryStr = queryStr.replace("?", setToStr(ciIds))

        return queryStr
    }

    fun getSaveQuery(saveType: String): String {
        // Stays empty when saveType matches no branch, so an unknown type returns an empty string
        // rather than throwing.
        var query = ""

        when(saveType){
            SaveType.CI_CREATE.value ->{
                val queryStr = queryMap[QueryId.INSERT_CI.value]
                if(queryStr.isNullOrEmpty()){
                    logger.error("[${QueryId.INSERT_CI.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }
                query = queryStr
            }

            SaveType.CI_UPDATE.value ->{
                val queryStr = queryMap[QueryId.UPDATE_CI.value]
                if(queryStr.isNullOrEmpty()){
                    logger.error("[${QueryId.UPDATE_CI.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }
                query = queryStr
            }

            // Create and update of CI data share one insert query text, so the stored text must
            // suit both cases.
            SaveType.CI_DATA_CREATE.value, SaveType.CI_DATA_UPDATE.value ->{
                val queryStr = queryMap[QueryId.INSERT_CI_DATA.value]
                if(queryStr.isNullOrEmpty()){
                    logger.error("[${QueryId.INSERT_CI_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }
                query = queryStr
            }

            // Create and update of group list data likewise share a single insert query text.
            SaveType.CI_GROUP_LIST_DATA_CREATE.value, SaveType.CI_GROUP_LIST_DATA_UPDATE.value ->{
                val queryStr = queryMap[QueryId.INSERT_CI_GROUP_LIST_DATA.value]
                if(queryStr.isNullOrEmpty()){
                    logger.error("[${QueryId.INSERT_CI_GROUP_LIST_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }
                query = queryStr
            }

            // Each of the three history save types maps to its own insert query id.
            SaveType.CI_HISTORY.value ->{
                val queryStr = queryMap[QueryId.INSERT_CI_HISTORY.value]
                if(queryStr.isNullOrEmpty()){
                    logger.error("[${QueryId.INSERT_CI_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }
                query = queryStr
            }

            SaveType.CI_DATA_HISTORY.value ->{
                val queryStr = queryMap[QueryId.INSERT_CI_DATA_HISTORY.value]
                if(queryStr.isNullOrEmpty()){
                    logger.error("[${QueryId.INSERT_CI_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }
                query = queryStr
            }

            SaveType.CI_GROUP_LIST_DATA_HISTORY.value ->{
                val queryStr = queryMap[QueryId.INSERT_CI_GROUP_LIST_DATA_HISTORY.value]
                if(queryStr.isNullOrEmpty()){
                    logger.error("[${QueryId.INSERT_CI_GROUP_LIST_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }
                query = queryStr
            }
        }

        return query
    }

    /**
     * Builds a comma-separated list of single-quoted literals in the set's iteration order. For
     * {"a", "b'c"} it returns 'a', 'b''c', and for an empty set it returns an empty string.
     */
    private fun setToStr(set: Set<String>): String {
        var str = ""

        set.forEachIndexed{ index, alias ->
            if(index > 0){
                str += ", "
            }

            // single quotes are doubled so a value cannot end the SQL literal
            str += "'${alias.replace("'", "''")}'"
        }

        return str
    }
}
