package manager.service

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinModule

import constants.Constants

import java.sql.Connection
import java.sql.SQLException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import provider.DBConnection
import provider.SqlExecutor
import provider.UtilProvider
import provider.sql.ZeniusQuery

import vo.cmdb.CmdbAttributeGroupVO
import vo.cmdb.CmdbAttributeVO
import vo.cmdb.CmdbCIDataVO
import vo.cmdb.CmdbCIGroupListDataVO
import vo.cmdb.CmdbCIVO
import vo.cmdb.CmdbTypeVO
import vo.config.ConfigVO
import vo.config.ConnectionVO
import vo.mapping.MappingVO

/**
 * Each instance binds to the connection settings in config; the two connection entries are looked
 * up once, when the object is built, so a config without them fails at construction rather than on
 * first use.
 */
class ZeniusService(private val config: ConfigVO) {
    companion object {
        /**
         * Companion members are shared by every ZeniusService instance, so all instances use the
         * same connection helper and query catalogue.
         */
        val dbConnection = DBConnection()
        val zeniusQuery = ZeniusQuery()
    }

    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)
    /**
     * Kotlin and java.time support let convertValue turn query rows (column-name maps) straight
     * into the VO classes below.
     */
    private val mapper: ObjectMapper = ObjectMapper().registerModules(KotlinModule(), JavaTimeModule())

    private var sqlExecutor: SqlExecutor = SqlExecutor(config)
    /**
     * Source rows are read over this connection (see getQueryResult), while every CMDB read and
     * write goes through storageConnection.
     */
    private var collectionConnection = getConnection(Constants.ConnectionType.EMS.value)
    private var storageConnection = getConnection(Constants.ConnectionType.ITSM.value)

    /**
     * Returns an empty CmdbTypeVO when no type matches the alias; when several rows match, only
     * the first row returned by the query is used.
     */
    fun getCMDBType(ciType: String): CmdbTypeVO {
        var cmdbTypeVO = CmdbTypeVO()
        val results = sqlExecutor.executeQuery(this.storageConnection, zeniusQuery.getQuery("getCmdbTypeListInTypeAlias", setOf(ciType)))
        if (results.isNotEmpty()) {
            val cmdbTypeList: List<CmdbTypeVO> =
                mapper.convertValue(
                    results,
                    TypeFactory.defaultInstance().constructCollectionType(List::class.java, CmdbTypeVO::class.java))

            cmdbTypeVO = cmdbTypeList[0]
        }

        return cmdbTypeVO
    }

    /**
     * Every row is mapped to a CmdbAttributeVO; no rows gives an empty list.
     */
    fun getCMDBAttributeList(classId: String): List<CmdbAttributeVO> {
        val results = sqlExecutor.executeQuery(this.storageConnection, zeniusQuery.getQuery("getCMDBAttributeListInClassIds", setOf(classId)))

        return mapper.convertValue(
            results,
            TypeFactory.defaultInstance().constructCollectionType(List::class.java, CmdbAttributeVO::class.java))
    }

    /**
     * Expands GROUP_LIST attributes into their child attributes. Each parent's attributeValue is
     * JSON whose "option" array lists child ids; all child ids are fetched in one query, then
     * re-attached to their parent. Output is ordered by parent, then by option order; child ids
     * with no matching row are dropped. With no GROUP_LIST attributes, no query runs and the list
     * is empty.
     */
    fun getCMDBChildAttributeList(cmdbAttributeList: List<CmdbAttributeVO>): List<CmdbAttributeGroupVO> {
        val attributeMap: LinkedHashMap<String, LinkedHashSet<String>> = linkedMapOf()
        val cAttributeIds: LinkedHashSet<String> = linkedSetOf()
        for (cmdbAttribute in cmdbAttributeList) {
            if (cmdbAttribute.attributeType == Constants.AttributeType.GROUP_LIST.value) {
                // Non-group attributes are skipped before this point, so only group lists need
                // valid JSON here.
                val attributeValue = mapper.readValue(cmdbAttribute.attributeValue, LinkedHashMap::class.java)
                val options: List<LinkedHashMap<*,*>> =
                    mapper.convertValue(
                        attributeValue["option"],
                        TypeFactory.defaultInstance().constructCollectionType(List::class.java, LinkedHashMap::class.java)
                    )

                val ids: LinkedHashSet<String> = linkedSetOf()
                for (option in options) {
                    // A missing "id" key becomes the text "null", which will not match any
                    // attribute row and so is dropped later; a repeated id within one parent is
                    // kept once because ids is a set.
                    ids.add(option["id"].toString())
                    cAttributeIds.addAll(ids)
                }

                // If two input attributes share an attributeId, the later one's child ids replace
                // the earlier ones while keeping the first position.
                attributeMap[cmdbAttribute.attributeId] = ids
            }
        }

        val cAttributeList: ArrayList<CmdbAttributeGroupVO> = arrayListOf()
        if (cAttributeIds.isNotEmpty()) {
            // One lookup for the union of child ids across all parents, rather than one query per
            // parent.
            val cResults = sqlExecutor.executeQuery(this.storageConnection, zeniusQuery.getQuery("getCMDBAttributeListInAttributeIds", cAttributeIds))
            val cAttributeResults: List<CmdbAttributeVO> = mapper.convertValue(
                cResults,
                TypeFactory.defaultInstance().constructCollectionType(List::class.java, CmdbAttributeVO::class.java))

            for (map in attributeMap.entries) {
                val childAttributeList: ArrayList<CmdbAttributeVO> = arrayListOf()
                for (id in map.value) {
                    // Linear search per child id; a child shared by several parents is emitted
                    // once under each of them.
                    val childAttributeVO = cAttributeResults.firstOrNull { it.attributeId == id }
                    if (childAttributeVO != null) {
                        childAttributeList.add(childAttributeVO)
                    }
                }

                for (it in childAttributeList) {
                    cAttributeList.add(
                        CmdbAttributeGroupVO(
                            it.mappingId, map.key, it.attributeId, it.attributeName, it.attributeDesc, it.attributeType,
                            it.attributeText, it.attributeValue
                        )
                    )
                }
            }
        }

        return cAttributeList
    }

    /**
     * Builds the next CI number for a prefix from the last one stored. The sequence is the
     * fixed-width tail of that number plus one, zero-padded back to Constants.CINO_LENGTH; with a
     * width of 6, a last number ending in 000041 gives prefix + 000042, and no stored number gives
     * prefix + 000001. A sequence that outgrows the width is not truncated, so the result gets
     * longer.
     */
    fun getCINo(ciNoPrefix: String): String {
        val ciNoList = sqlExecutor.executeQuery(this.storageConnection, zeniusQuery.getQuery(Constants.QueryId.GET_LAST_CI_NO_TO_SERVICE.value, ciNoPrefix))
        var newSequence = "1"
        if (ciNoList.isNotEmpty()) {
            val ciNoMap = ciNoList.first()
            // Throws if the first row has no ci_no value, and the suffix must parse as a Long or
            // toLong throws.
            val lastCiNo = ciNoMap["ci_no"]!!.toString()
            // the last six characters of a CI number hold its sequence
            val sequence = lastCiNo.substring(lastCiNo.length - Constants.CINO_LENGTH).toLong()
            val sequenceIncrement = sequence + 1

            newSequence = sequenceIncrement.toString()
        }

        return ciNoPrefix + newSequence.padStart(Constants.CINO_LENGTH, '0')
    }

    /**
     * Same increment as getCINo but from a caller-supplied last number, with no database read, so
     * repeated calls with the same lastCiNo return the same value.
     */
    fun getRenewalCINo(ciNoPrefix: String, lastCiNo: String): String {
        val sequence = lastCiNo.substring(lastCiNo.length - Constants.CINO_LENGTH).toLong()
        val sequenceIncrement = sequence + 1

        val sequenceNumber = sequenceIncrement.toString().padStart(Constants.CINO_LENGTH, '0')
        return ciNoPrefix + sequenceNumber
    }

    /**
     * Runs the mapping's source query over the collection connection; rows are column-name maps
     * returned unchanged.
     */
    fun getQueryResult(mappingVO: MappingVO): List<Map<String, Any?>> {
        val queryResult = sqlExecutor.executeQuery(this.collectionConnection, zeniusQuery.getQuery(mappingVO.queryId))
        logger.info("Query result count: {}", queryResult.size)

        if (logger.isDebugEnabled) {
            for (result in queryResult) {
                logger.debug(result.toString())
            }
        }

        return queryResult
    }

    /**
     * Collects the value of the mapping's id column from each row, de-duplicated in first-seen
     * order. A row with no value there contributes the text "null".
     */
    fun getCiMappingIds(queryResult: List<Map<String, Any?>>, mappingVO: MappingVO): Set<String> {
        val ciMappingIds = linkedSetOf<String>()
        for (result in queryResult) {
            ciMappingIds.add(result[mappingVO.ciMappingId].toString())
        }

        logger.info("Query result find mapping-id (${ciMappingIds.size})")

        if (logger.isDebugEnabled) {
            logger.debug("mapping-id:[${mappingVO.ciMappingId}] / values: $ciMappingIds")
        }

        return ciMappingIds
    }

    /**
     * CMDB rows store mapping ids as ciMappingIdPrefix followed by the source id, so the prefix is
     * added before the lookup.
     */
    fun getCmdbCIListInMappingIds(mappingVO: MappingVO, ciMappingIds: Set<String>): List<CmdbCIVO> {
        val cmdbCIMappingIds = linkedSetOf<String>()
        ciMappingIds.forEach {
            cmdbCIMappingIds.add(mappingVO.ciMappingIdPrefix + it)
        }

        val results = sqlExecutor.executeQuery(this.storageConnection, zeniusQuery.getQuery("getCmdbCIListInMappingIds", cmdbCIMappingIds))

        return mapper.convertValue(
            results,
            TypeFactory.defaultInstance().constructCollectionType(List::class.java, CmdbCIVO::class.java))
    }

    /**
     * Keeps the source ids with no CMDB CI under the prefixed mapping id; getExistMappingIds keeps
     * the rest, so the two results split ciMappingIds with no overlap and nothing left out. Each
     * id scans the whole CI list.
     */
    fun getNewMappingIds(mappingVO: MappingVO, ciMappingIds: Set<String>, cmdbCIVOList: List<CmdbCIVO>): Set<String> {
        val mappingIds = linkedSetOf<String>()
        for (mappingId in ciMappingIds) {
            val cnt = cmdbCIVOList.count {
                it.mappingId == mappingVO.ciMappingIdPrefix + mappingId
            }

            if (cnt == 0) {
                mappingIds.add(mappingId)
            }
        }

        if (logger.isDebugEnabled) {
            logger.debug("New mapping-id list : $mappingIds")
        }

        return mappingIds
    }

    /**
     * Counterpart of getNewMappingIds: keeps source ids that already have at least one CI, in
     * input order.
     */
    fun getExistMappingIds(mappingVO: MappingVO, ciMappingIds: Set<String>, cmdbCIVOList: List<CmdbCIVO>): Set<String> {
        val mappingIds = linkedSetOf<String>()
        for (mappingId in ciMappingIds) {
            val cnt = cmdbCIVOList.count {
                it.mappingId == mappingVO.ciMappingIdPrefix + mappingId
            }

            if (cnt > 0) {
                mappingIds.add(mappingId)
            }
        }

        if (logger.isDebugEnabled) {
            logger.debug("Exist mapping-id list : $mappingIds")
        }

        return mappingIds
    }

    fun getResultsInCIMappingId(
        mappingVO: MappingVO,
        mappingId: String,
        queryResult: List<Map<String, Any?>>
    ): List<Map<String, Any?>> {
        val results = arrayListOf<Map<String, Any?>>()
        for (result in queryResult) {
            // Both sides are compared as text, so a numeric column value matches the string id
            // produced by getCiMappingIds.
            if (result[mappingVO.ciMappingId].toString() == mappingId) {
                results.add(result)
            }
        }

        if (logger.isDebugEnabled) {
            logger.debug("mapping-id : [$mappingId] results")
            for (result in results) {
                logger.debug(result.toString())
            }
        }

        return results
    }

    /**
     * Writes new and changed CIs in one transaction. Existing rows for updated CIs are read first
     * and written as history entries; the current data and group-list rows of those CIs are then
     * deleted and the update lists inserted afresh. Steps run in a fixed order and stop at the
     * first failure, which rolls everything back and rethrows.
     */
    fun saveToCmdb(
        createCmdbCIVOList: List<CmdbCIVO>,
        createCmdbCIDataVOList: List<CmdbCIDataVO>,
        createCmdbCIGroupListDataVOList: List<CmdbCIGroupListDataVO>,
        updateCmdbCIVOList: List<CmdbCIVO>,
        updateCmdbCIDataVOList: List<CmdbCIDataVO>,
        updateCmdbCIGroupListDataVOList: List<CmdbCIGroupListDataVO>
    ) {
        // Only CIs being updated need history; created CIs have no earlier rows.
        val ciIds = linkedSetOf<String>()
        updateCmdbCIVOList.forEach { ciIds.add(it.ciId) }

        val lastCmdbCIList: ArrayList<Map<String, Any?>> = arrayListOf()
        val lastCmdbCIDataList: ArrayList<Map<String, Any?>> = arrayListOf()
        val lastCmdbCIGroupListDataList: ArrayList<Map<String, Any?>> = arrayListOf()
        // The snapshots are read before the transaction begins, so they hold the values from
        // before this save's deletes and inserts.
        if (ciIds.isNotEmpty()) {
            lastCmdbCIList.addAll(getLastCmdbCI(ciIds))
            lastCmdbCIDataList.addAll(getLastCmdbCIData(ciIds))
            lastCmdbCIGroupListDataList.addAll(getLastCmdbCIGroupListData(ciIds))
        }

        val conn = dbConnection.getConnection(this.storageConnection)
        // If no connection is obtained, the method returns without saving anything and without an
        // error.
        if (conn != null) {
            // Turning off auto-commit makes every step below part of one transaction, so commit or
            // rollback applies to all of them together.
            conn.autoCommit = false

            var isSuccess = false
            try {
                isSuccess = saveCmdbCI(conn, createCmdbCIVOList)
                if (isSuccess) isSuccess = saveCmdbCIData(conn, createCmdbCIDataVOList)
                if (isSuccess) isSuccess = saveCmdbCIGroupListData(conn, createCmdbCIGroupListDataVOList)

                // History is written before deleteCmdbCI so that the old values are recorded
                // before they are removed.
                if (isSuccess) isSuccess = saveCmdbCIHistory(conn, lastCmdbCIList)
                if (isSuccess) isSuccess = saveCmdbCIDataHistory(conn, lastCmdbCIDataList)
                if (isSuccess) isSuccess = saveCmdbCIGroupListDataHistory(conn, lastCmdbCIGroupListDataList)

                // Changed attribute data is replaced rather than edited: rows for the CI ids are
                // deleted here and the update lists are inserted by the two steps after
                // updateCmdbCI.
                if (isSuccess) isSuccess = deleteCmdbCI(conn, updateCmdbCIDataVOList, updateCmdbCIGroupListDataVOList)
                if (isSuccess) isSuccess = updateCmdbCI(conn, updateCmdbCIVOList)
                if (isSuccess) isSuccess = updateCmdbCIData(conn, updateCmdbCIDataVOList)
                if (isSuccess) isSuccess = updateCmdbCIGroupListData(conn, updateCmdbCIGroupListDataVOList)

                if (isSuccess) {
                    logger.info("CMDB save successful")
                    logger.info("New CI Saved. (count: ${createCmdbCIVOList.size})")
                    logger.info("Modify CI Saved. (count: ${updateCmdbCIVOList.size})")
                    conn.commit()
                } else throw SQLException(Constants.ERROR.FAILED_CMDB_SAVE.msg)

            } catch (e: Exception) {
                logger.error(Constants.ERROR.FAILED_CMDB_SAVE.msg)
                // The rollback is skipped when the connection is already closed; the original
                // exception is still rethrown to the caller.
                if (!conn.isClosed) conn.rollback()
                throw e
            } finally {
                // Runs on success and on failure, so the connection is released in both cases.
                dbConnection.closeConnection(conn)
            }
        }
    }

    /**
     * Value order must match the placeholders of the CI_CREATE query. An empty list skips the
     * database and counts as success, as in every save helper here.
     */
    private fun saveCmdbCI(conn: Connection, createCmdbCIVOList: List<CmdbCIVO>): Boolean {
        var isSuccess = true

        if (createCmdbCIVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(Constants.SaveType.CI_CREATE.value)
            val valueArrayList: ArrayList<List<Any?>> = arrayListOf()
            createCmdbCIVOList.forEach { cmdbCIVO ->
                val valueArray: ArrayList<Any?> = arrayListOf()
                valueArray.add(cmdbCIVO.ciId)
                valueArray.add(cmdbCIVO.ciNo)
                valueArray.add(cmdbCIVO.ciName)
                valueArray.add(cmdbCIVO.ciDesc)
                valueArray.add(cmdbCIVO.ciStatus)
                valueArray.add(cmdbCIVO.typeId)
                valueArray.add(cmdbCIVO.interlink)
                valueArray.add(cmdbCIVO.mappingId)
                valueArrayList.add(valueArray)
            }

            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }

        return isSuccess
    }

    /**
     * Returns the stored attribute data rows for the given CIs; an empty id set returns an empty
     * list without a query.
     */
    fun getCmdbCIDataList(ciIds: Set<String>): List<CmdbCIDataVO> {
        val cmdbCIDataVOList: ArrayList<CmdbCIDataVO> = arrayListOf()
        if (ciIds.isNotEmpty()) {
            val query = zeniusQuery.getExistsCmdbCIDataList(ciIds)
            val results = sqlExecutor.executeQuery(this.storageConnection, query)

            if (results.isNotEmpty()) {
                val convertedList: List<CmdbCIDataVO> = mapper.convertValue(
                    results,
                    TypeFactory.defaultInstance().constructCollectionType(List::class.java, CmdbCIDataVO::class.java)
                )
                cmdbCIDataVOList.addAll(convertedList)
            }
        }

        return cmdbCIDataVOList
    }

    /**
     * Same as getCmdbCIDataList but for group-list rows.
     */
    fun getCmdbCIGroupListDataList(ciIds: Set<String>): List<CmdbCIGroupListDataVO> {
        val cmdbCIGroupListDataVOList: ArrayList<CmdbCIGroupListDataVO> = arrayListOf()
        if (ciIds.isNotEmpty()) {
            val query = zeniusQuery.getExistsCmdbCIGroupListDataList(ciIds)
            val results = sqlExecutor.executeQuery(this.storageConnection, query)

            if (results.isNotEmpty()) {
                val convertedList: List<CmdbCIGroupListDataVO> = mapper.convertValue(
                    results,
                    TypeFactory.defaultInstance().constructCollectionType(List::class.java, CmdbCIGroupListDataVO::class.java)
                )
                cmdbCIGroupListDataVOList.addAll(convertedList)
            }
        }

        return cmdbCIGroupListDataVOList
    }

    /**
     * Turns each snapshot row into a history row with a fresh UUID and the previous seq plus one;
     * a missing or non-numeric seq or c_attribute_seq throws NumberFormatException, which aborts
     * the save. Columns read with toString become the text "null" when absent, while those read
     * with ?.toString stay SQL NULL.
     */
    private fun saveCmdbCIGroupListDataHistory(conn: Connection, lastCmdbCIGroupListDataList: List<Map<String, Any?>>): Boolean {
        var isSuccess = true
        if (lastCmdbCIGroupListDataList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(Constants.SaveType.CI_GROUP_LIST_DATA_HISTORY.value)
            val valueArrayList: ArrayList<List<Any?>> = arrayListOf()
            lastCmdbCIGroupListDataList.forEach { cmdbCIGroupListData ->
                val valueArray: ArrayList<Any?> = arrayListOf()
                valueArray.add(UtilProvider().getUUID())
                val seq = cmdbCIGroupListData["seq"].toString()
                valueArray.add(seq.toLong() + 1L)
                valueArray.add(cmdbCIGroupListData["ci_id"].toString())
                valueArray.add(cmdbCIGroupListData["attribute_id"])
                valueArray.add(cmdbCIGroupListData["c_attribute_id"])
                val cAttributeSeq = cmdbCIGroupListData["c_attribute_seq"].toString()
                valueArray.add(cAttributeSeq.toLong())
                valueArray.add(cmdbCIGroupListData["c_attribute_name"].toString())
                valueArray.add(cmdbCIGroupListData["c_attribute_desc"]?.toString())
                valueArray.add(cmdbCIGroupListData["c_attribute_type"].toString())
                valueArray.add(cmdbCIGroupListData["c_attribute_text"].toString())
                valueArray.add(cmdbCIGroupListData["c_attribute_value"].toString())
                valueArray.add(cmdbCIGroupListData["c_value"]?.toString())

                valueArrayList.add(valueArray)
            }

            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }

        return isSuccess
    }

    /**
     * Same pattern as the group-list history: new UUID, seq plus one, required columns as text,
     * optional ones kept null.
     */
    private fun saveCmdbCIDataHistory(conn: Connection, lastCmdbCIDataList: List<Map<String, Any?>>): Boolean {
        var isSuccess = true
        if (lastCmdbCIDataList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(Constants.SaveType.CI_DATA_HISTORY.value)
            val valueArrayList: ArrayList<List<Any?>> = arrayListOf()
            lastCmdbCIDataList.forEach { cmdbCIData ->
                val valueArray: ArrayList<Any?> = arrayListOf()
                valueArray.add(UtilProvider().getUUID())
                valueArray.add(cmdbCIData["ci_id"].toString())
                val seq = cmdbCIData["seq"].toString()
                valueArray.add(seq.toLong() + 1L)
                valueArray.add(cmdbCIData["attribute_id"].toString())
                valueArray.add(cmdbCIData["attribute_name"].toString())
                valueArray.add(cmdbCIData["attribute_desc"]?.toString())
                valueArray.add(cmdbCIData["attribute_type"].toString())
                valueArray.add(cmdbCIData["attribute_text"].toString())
                valueArray.add(cmdbCIData["attribute_value"].toString())
                valueArray.add(cmdbCIData["value"]?.toString())

                valueArrayList.add(valueArray)
            }

            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }

        return isSuccess
    }

    /**
     * History rows for the CIs themselves; the trailing boolean is bound as the last placeholder
     * of the CI_HISTORY query.
     */
    private fun saveCmdbCIHistory(conn: Connection, lastCmdbCIList: List<Map<String, Any?>>): Boolean {
        var isSuccess = true
        if (lastCmdbCIList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(Constants.SaveType.CI_HISTORY.value)
            val valueArrayList: ArrayList<List<Any?>> = arrayListOf()
            lastCmdbCIList.forEach { cmdbCI ->
                val valueArray: ArrayList<Any?> = arrayListOf()
                valueArray.add(UtilProvider().getUUID())
                valueArray.add(cmdbCI["ci_id"].toString())
                val seq = cmdbCI["seq"].toString()
                valueArray.add(seq.toLong() + 1L)
                valueArray.add(cmdbCI["ci_no"].toString())
                valueArray.add(cmdbCI["ci_name"]?.toString())
                valueArray.add(cmdbCI["ci_status"].toString())
                valueArray.add(cmdbCI["type_id"].toString())
                valueArray.add(cmdbCI["class_id"]?.toString())
                valueArray.add(cmdbCI["ci_icon"]?.toString())
                valueArray.add(cmdbCI["ci_desc"]?.toString())
                valueArray.add(true)

                valueArrayList.add(valueArray)
            }

            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }

        return isSuccess
    }

    /**
     * Snapshot of current CI rows, including the seq used to number the next history entry.
     */
    private fun getLastCmdbCI(ciIds: Set<String>): List<Map<String, Any?>> {
        val sql = zeniusQuery.getCmdbCIHistory(ciIds)
        return sqlExecutor.executeQuery(storageConnection, sql)
    }

    private fun getLastCmdbCIData(ciIds: Set<String>): List<Map<String, Any?>> {
        val sql = zeniusQuery.getCmdbCIDataHistory(ciIds)
        return sqlExecutor.executeQuery(storageConnection, sql)
    }

    private fun getLastCmdbCIGroupListData(ciIds: Set<String>): List<Map<String, Any?>> {
        val sql = zeniusQuery.getCmdbCIGroupListDataHistory(ciIds)
        return sqlExecutor.executeQuery(storageConnection, sql)
    }

    /**
     * Updated group-list rows are inserted with the create query; this relies on deleteCmdbCI
     * having removed the old rows first.
     */
    private fun updateCmdbCIGroupListData(conn: Connection, updateCmdbCIGroupListDataVOList: List<CmdbCIGroupListDataVO>): Boolean {
        return saveCmdbCIGroupListData(conn, updateCmdbCIGroupListDataVOList)
    }

    /**
     * As with group lists, updated data rows are re-inserted after deleteCmdbCI has removed the
     * old rows.
     */
    private fun updateCmdbCIData(conn: Connection, updateCmdbCIDataVOList: List<CmdbCIDataVO>): Boolean {
        return saveCmdbCIData(conn, updateCmdbCIDataVOList)
    }

    /**
     * ciId and mappingId come after the changed columns, so the CI_UPDATE query must take them as
     * its final two parameters.
     */
    private fun updateCmdbCI(conn: Connection, updateCmdbCIVOList: List<CmdbCIVO>): Boolean {
        var isSuccess = true
        if (updateCmdbCIVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(Constants.SaveType.CI_UPDATE.value)

            val valueArrayList: ArrayList<List<Any?>> = arrayListOf()
            updateCmdbCIVOList.forEach { cmdbCIVO ->
                val valueArray: ArrayList<Any?> = arrayListOf()
                valueArray.add(cmdbCIVO.ciNo)
                valueArray.add(cmdbCIVO.ciName)
                valueArray.add(cmdbCIVO.ciDesc)
                valueArray.add(cmdbCIVO.ciStatus)
                valueArray.add(cmdbCIVO.typeId)
                valueArray.add(cmdbCIVO.interlink)
                valueArray.add(cmdbCIVO.ciId)
                valueArray.add(cmdbCIVO.mappingId)
                valueArrayList.add(valueArray)
            }

            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }

        return isSuccess
    }

    /**
     * Deletes by CI id, so all existing data or group-list rows of a CI go, not only the
     * attributes in the lists. A list that is empty leaves that table untouched, and the
     * group-list delete runs only if the data delete succeeded.
     */
    private fun deleteCmdbCI(
        conn: Connection,
        updateCmdbCIDataVOList: List<CmdbCIDataVO>,
        updateCmdbCIGroupListDataVOList: List<CmdbCIGroupListDataVO>
    ): Boolean {
        var isSuccess = true

        if (updateCmdbCIDataVOList.isNotEmpty()) {
            val ciDataIds = linkedSetOf<String>()
            updateCmdbCIDataVOList.forEach { cmdbCIDataVO ->
                ciDataIds.add(cmdbCIDataVO.ciId)
            }

            if (ciDataIds.isNotEmpty()) {
                val sql = zeniusQuery.deleteCmdbCIData(ciDataIds)
                isSuccess = sqlExecutor.executeUpdate(conn, sql)
            }
        }

        if (isSuccess) {
            if (updateCmdbCIGroupListDataVOList.isNotEmpty()) {

                val groupCIIds = linkedSetOf<String>()
                updateCmdbCIGroupListDataVOList.forEach { cmdbCIGroupListDataVO ->
                    groupCIIds.add(cmdbCIGroupListDataVO.ciId)
                }

                if (groupCIIds.isNotEmpty()) {
                    val sql = zeniusQuery.deleteCmdbCIGroupListData(groupCIIds)
                    isSuccess = sqlExecutor.executeUpdate(conn, sql)
                }
            }
        }

        return isSuccess
    }

    private fun saveCmdbCIGroupListData(
        conn: Connection,
        createCmdbCIGroupListDataVOList: List<CmdbCIGroupListDataVO>
    ): Boolean {
        var isSuccess = true
        if (createCmdbCIGroupListDataVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(Constants.SaveType.CI_GROUP_LIST_DATA_CREATE.value)

            val valueArrayList: ArrayList<List<Any?>> = arrayListOf()
            createCmdbCIGroupListDataVOList.forEach { cmdbCIGroupListDataVO ->
                val valueArray: ArrayList<Any?> = arrayListOf()
                valueArray.add(cmdbCIGroupListDataVO.ciId)
                valueArray.add(cmdbCIGroupListDataVO.attributeId)
                valueArray.add(cmdbCIGroupListDataVO.cAttributeId)
                valueArray.add(cmdbCIGroupListDataVO.cAttributeSeq)
                valueArray.add(cmdbCIGroupListDataVO.cValue)
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }

        return isSuccess
    }

    private fun saveCmdbCIData(
        conn: Connection,
        createCmdbCIDataVOList: List<CmdbCIDataVO>
    ): Boolean {
        var isSuccess = true
        if (createCmdbCIDataVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(Constants.SaveType.CI_DATA_CREATE.value)

            val valueArrayList: ArrayList<List<Any?>> = arrayListOf()
            createCmdbCIDataVOList.forEach { cmdbCIDataVO ->
                val valueArray: ArrayList<Any?> = arrayListOf()
                valueArray.add(cmdbCIDataVO.ciId)
                valueArray.add(cmdbCIDataVO.attributeId)
                valueArray.add(cmdbCIDataVO.value)
                valueArrayList.add(valueArray)
            }

            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }

        return isSuccess
    }

    /**
     * first throws NoSuchElementException when no configured connection has the requested id.
     */
    private fun getConnection(type: String): ConnectionVO {
        return this.config.connections
            .first { it.id == type }
    }
}
