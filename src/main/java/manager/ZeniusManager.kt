package manager

import constants.Constants
import manager.service.ZeniusService
import org.slf4j.LoggerFactory
import provider.UtilProvider
import vo.cmdb.CmdbAttributeGroupVO
import vo.cmdb.CmdbAttributeVO
import vo.cmdb.CmdbCIDataVO
import vo.cmdb.CmdbCIGroupListDataVO
import vo.cmdb.CmdbCIVO
import vo.cmdb.CmdbTypeVO
import vo.config.ConfigVO
import vo.mapping.MappingVO

/**
 * Builds CMDB create and update rows for each mapping in turn and saves them together. Rows
 * accumulate in the lists below and are never cleared in this class.
 */
class ZeniusManager(
    config: ConfigVO,
    private val mappingList: List<MappingVO>
) {

    private val logger = LoggerFactory.getLogger(this::class.java)

    private val zeniusService = ZeniusService(config)

    /**
     * Maps each prefix to the last CI number fetched or handed out for it.
     */
    private val ciNoMap = mutableMapOf<String, String>()

    /**
     * Replaced for each mapping, so it only describes the mapping being processed.
     */
    private var cmdbType = CmdbTypeVO()

    private var cmdbAttributeList: List<CmdbAttributeVO> = mutableListOf()

    private var cmdbChildAttributeList: List<CmdbAttributeGroupVO> = mutableListOf()

    private val createCmdbCIVOList = mutableListOf<CmdbCIVO>()

    private val createCmdbCIDataVOList = mutableListOf<CmdbCIDataVO>()

    private val createCmdbCIGroupListDataVOList = mutableListOf<CmdbCIGroupListDataVO>()

    private val updateCmdbCIVOList = mutableListOf<CmdbCIVO>()

    private val updateCmdbCIDataVOList = mutableListOf<CmdbCIDataVO>()

    private val updateCmdbCIGroupListDataVOList = mutableListOf<CmdbCIGroupListDataVO>()

    fun executeManager() {
        // TODO
        //  여러개 수행시 같은 prefix 잘 처리되는지 테스트 코드 필요
        for (mappingVO in mappingList) {
            val ciNoPrefix = mappingVO.ciNoPrefix

            // Numbers are kept per prefix across mappings, so mappings sharing a prefix continue
            // one sequence instead of fetching the start again.
            val renewalCINo: String = if (ciNoMap.containsKey(ciNoPrefix)) {
                zeniusService.getRenewalCINo(
                    ciNoPrefix,
                    ciNoMap[ciNoPrefix]!!
                )
            } else {
                zeniusService.getCINo(ciNoPrefix)
            }
            ciNoMap[ciNoPrefix] = renewalCINo

            // Type and attribute lists are replaced per mapping and read by both builders, so they
            // must be loaded before the builders run.
            this.cmdbType = zeniusService.getCMDBType(mappingVO.ciType)

            // Throws if the type has no classId.
            val classId = cmdbType.classId!!

            this.cmdbAttributeList = zeniusService.getCMDBAttributeList(classId)

            this.cmdbChildAttributeList = zeniusService.getCMDBChildAttributeList(cmdbAttributeList)

            val queryResult = zeniusService.getQueryResult(mappingVO)

            val ciMappingIds = zeniusService.getCiMappingIds(queryResult, mappingVO)

            // Stored CIs whose mapping ids come from this query; both builders split the ids
            // against it.
            val cmdbCIVOList = zeniusService.getCmdbCIListInMappingIds(mappingVO, ciMappingIds)

            // TODO cmdbCIVOList 이거 들어갈 때가 있는게 없을 때도 있겠네 걍 boolean 로 변수 만들어 놓자

            this.makeCreateVOList(mappingVO, ciMappingIds, queryResult, cmdbCIVOList)

            // [기존에 있던 mappingId 내용들이 변경 되었는지 체크]
            // mappingId와 매칭되는 CI 정보를 가져옴
            // 그리고 CI의 모든 데이터들 가져와서 매칭되는 mappingId 데이터 비교한 다음
            // 만약 다르면 그 CI 는 update 해줘야 함

            this.makeUpdateVOList(mappingVO, ciMappingIds, queryResult, cmdbCIVOList)
        }

        // All creates and updates from every mapping are sent in one call after the loop.
        this.saveToCmdb()
    }

    private fun saveToCmdb() {
        zeniusService.saveToCmdb(
            this.createCmdbCIVOList,
            this.createCmdbCIDataVOList,
            this.createCmdbCIGroupListDataVOList,
            this.updateCmdbCIVOList,
            this.updateCmdbCIDataVOList,
            this.updateCmdbCIGroupListDataVOList
        )
    }

    /**
     * Writes the pending create and update rows to standard output, table by table.
     */
    private fun print() {
        println("[New] ============================================================================")

        // CMDB_CI
        this.createCmdbCIVOList.forEach {
            println(it)
        }

        // CMDB_CI_DATA
        println("----------------------------------------------------------------------------------")
        this.createCmdbCIDataVOList.forEach {
            println(it)
        }

        // CMDB_CI_GROUP_LIST_DATA
        println("----------------------------------------------------------------------------------")
        this.createCmdbCIGroupListDataVOList.forEach {
            println(it)
        }
        println("==================================================================================")

        println("[Update] =========================================================================")

        // CMDB_CI
        this.updateCmdbCIVOList.forEach {
            println(it)
        }

        // CMDB_CI_DATA
        println("----------------------------------------------------------------------------------")
        this.updateCmdbCIDataVOList.forEach {
            println(it)
        }

        // CMDB_CI_GROUP_LIST_DATA
        println("----------------------------------------------------------------------------------")
        this.updateCmdbCIGroupListDataVOList.forEach {
            println(it)
        }
        println("==================================================================================")
    }

    private fun makeUpdateVOList(
        mappingVO: MappingVO,
        ciMappingIds: Set<String>,
        queryResult: List<Map<String, Any?>>,
        cmdbCIVOList: List<CmdbCIVO>,
    ) {
        // Mapping ids from the query that already have a stored CI.
        val mappingIds = zeniusService.getExistMappingIds(mappingVO, ciMappingIds, cmdbCIVOList)

        for (mappingId in mappingIds) {
            // Stored mapping ids carry ciMappingIdPrefix, so prefix "SRV-" and id "17" match
            // "SRV-17". Throws if no stored CI matches.
            val cmdbCIVO = cmdbCIVOList.first { it.mappingId == mappingVO.ciMappingIdPrefix + mappingId }

            val results = zeniusService.getResultsInCIMappingId(mappingVO, mappingId, queryResult)

            // TODO results size 에 따라서 for loop

            // =============================================================================== CMDB_CI

            val cmdbCIVOList: MutableList<CmdbCIVO> = mutableListOf()

            // A mapping id with no result rows yields no rows at all.
            if (results.isNotEmpty()) {
                // Id, number and status come from the stored CI; only name, desc, type and mapping
                // id are taken from the query.
                val ciId = cmdbCIVO.ciId

                val nameCIVO = mappingVO.ci.first { it.ciColumn == "name" }
                // Fails if the mapping has no "name" column or the first row's value is null or
                // not a String. The same holds for desc below.
                val name = results[0][nameCIVO.queryColumn] as String

                val descCIVO = mappingVO.ci.first { it.ciColumn == "desc" }
                val desc = results[0][descCIVO.queryColumn] as String

                val ciNo = cmdbCIVO.ciNo
                val mappingID = mappingVO.ciMappingIdPrefix + results[0][mappingVO.ciMappingId]
                val typeId = cmdbType.typeId!!
                val ciStatus = cmdbCIVO.ciStatus

                cmdbCIVOList.add(
                    CmdbCIVO(
                        ciId,
                        ciNo,
                        name,
                        desc,
                        ciStatus,
                        typeId,
                        mappingID
                    )
                )

                // 바뀐 cmdb vo list 에 대한 최종 결과가 updateCmdbCIVOList 에 담겨야 됨
                // 이 변수들은 값이 변할 수 있음.

                // 바뀐 cmdb vo 에 대해서 변환되는 list 만들기
                // 만약 변화가 없으면 이 variable 값에 포함 시키지 않음
                this.updateCmdbCIVOList.addAll(cmdbCIVOList)

                // =============================================================================== CMDB_CI_DATA

                for (cmdbAttribute in cmdbAttributeList) {
                    val cmdbCIDataVOList: MutableList<CmdbCIDataVO> = mutableListOf()

                    // 기본 attribute
                    var isExist = false

                    for (attribute in mappingVO.attribute) {
                        if (cmdbAttribute.mappingId == attribute.mappingId) {
                            isExist = true

                            // Group-list attributes get a value-less data row here; their values
                            // go to CMDB_CI_GROUP_LIST_DATA below.
                            if (attribute.type == Constants.AttributeType.GROUP_LIST.value) {
                                cmdbCIDataVOList.add(
                                    CmdbCIDataVO(
                                        cmdbCIVO.ciId,
                                        cmdbAttribute.attributeId
                                    )
                                )

                                continue
                            }

                            // TODO 결과가 여러개 나왔을 때 처리, queryColumn이 여러개일 때 처리, 그룹 리스트 처리
                            val queryColumn = attribute.queryColumn
                            // Plain attributes read only the first result row; further rows only
                            // feed group lists. A null value stays null rather than becoming text.
                            val result = results[0][queryColumn]

                            cmdbCIDataVOList.add(
                                CmdbCIDataVO(
                                    ciId,
                                    cmdbAttribute.attributeId,
                                    result?.toString()
                                )
                            )
                        }
                    }

                    // TODO 이건 if 문 필요 -- 필드가 그대로 있을 수 만 있기 때문
                    if (!isExist) {
                        // Class attributes absent from the mapping still get a value-less row, so
                        // each class attribute is represented.
                        cmdbCIDataVOList.add(
                            CmdbCIDataVO(
                                cmdbCIVO.ciId,
                                cmdbAttribute.attributeId
                            )
                        )
                    }

                    // 바뀐 cmdb vo 에 대해서 변환되는 list 만들기
                    // 만약 변화가 없으면 이 variable 값에 포함 시키지 않음
                    this.updateCmdbCIDataVOList.addAll(cmdbCIDataVOList)
                }

                // =============================================================================== CMDB_CI_GROUP_LIST_DATA

                for (attribute in mappingVO.attribute) {
                    // mapping 에 이 속성의 data 가 없으면 nothing

                    if (attribute.type == Constants.AttributeType.GROUP_LIST.value) {
                        val cmdbCIGroupListDataVOList: MutableList<CmdbCIGroupListDataVO> = mutableListOf()

                        // Throws if the group attribute's mapping id is not among the class
                        // attributes.
                        val attributeVO = cmdbAttributeList.first { it.mappingId == attribute.mappingId }

                        // results 돌면서 정리된 데이터 들어가는 map, loop 마다 새로 만들어 줌
                        var dataMap: LinkedHashMap<String, Any?>
                        // attribute_id 와 value(dataMap) 를 담는 map
                        var cAttributeMap: LinkedHashMap<String, Any?>
                        // 하나의 결과 데이터 형태
                        // { "h_value": "7.11", "e_value": "에러발생: 8.33", "type": "" }
                        val dataList: MutableList<LinkedHashMap<String, Any?>> = mutableListOf()

                        for (data in results) {
                            cAttributeMap = linkedMapOf()
                            dataMap = linkedMapOf()

                            // queryColumnList[index] 값 안의 columnName 에 기반해서 data[key] 값을 가져옴
                            // 그리고 해당 key 값의 value 에 채움
                            // key 값은 mapping ID
                            attribute.queryColumnList?.let {
                                for (queryColumnVO in it) {
                                    for (groupAttribute in cmdbChildAttributeList) {
                                        // 바뀌면 안되는 조건
                                        if (attributeVO.attributeId == groupAttribute.attributeId &&
                                            queryColumnVO.mappingId == groupAttribute.mappingId
                                        ) {
                                            // 이 data 는 queryColumnVO 에 의해 result 의 data.queryColumnList 에 의한 result 들의 값
                                         dataMap[queryColumnVO.mappingId] = data[queryColumnVO.queryColumn]
                                        }

                                        // item 값 대입
                                        cAttributeMap["attribute_id"] = attributeVO.attributeId
                                        cAttributeMap["value"] = dataMap
                                        // value 에 들어가고 있는 map 변수를 보면 계속 바뀌는게 보이는데 이게 그대로 대입이 됩니다
                                        // reference 복사와 같이 생각하면 되는데
                                        // 따라서 loop 을 돌 때마다 새로 변수를 만들어 줘야 합니다
                                        // 지우는 것도 마찬가지로 지우면 그대로 지워집니다 key 값을 넣어주면 끝납니다
                                    }
                                }
                            }

                            // Maps compare by content, so result rows giving equal values for all
                            // mapped columns collapse into one group list row. This is also why
                            // each row needs fresh maps.
                            if (!dataList.contains(cAttributeMap)) {
                                dataList.add(cAttributeMap)
                            }
                        }

                        // The guard skips building log strings when debug is off.
                        if (logger.isDebugEnabled) {
                            logger.debug("Make data results ----------------------------------------------------")

                            dataList.forEach {
                                logger.debug(it.toString())
                            }

                            logger.debug("----------------------------------------------------------------------")
                        }

                        // dataList 의 index 가 group list 의 행 번호가 됨
                        // dataMap 의 key 값에 mapping 되는 attr 의 cAttributeId 를 찾음

                        for ((index, data) in dataList.withIndex()) {
                            // Every entry in dataList holds under value the dataMap put there
                            // above.
                            val value = data["value"] as LinkedHashMap<String, Any?>
                            val existMappingIds = mutableSetOf<String>()
                            val attributeId = data["attribute_id"].toString()

                            for ((key, value) in value.entries) {
                                // mapping id 랑 cmdb 의 mapping id 가 같은 cAttributeId 를 찾기

                                var cmdbAttributeId = ""

                                for (cmdbGroup in cmdbChildAttributeList) {
                                    // There is no break, so if several children match, the last
                                    // one's cAttributeId is used. Keys in value were only put
                                    // where a child with this attributeId and mappingId exists, so
                                    // a match is always found.
                                    if (attributeId == cmdbGroup.attributeId && cmdbGroup.mappingId == key) {
                                        cmdbAttributeId = cmdbGroup.cAttributeId
                                    }
                                }

                                cmdbCIGroupListDataVOList.add(
                                    CmdbCIGroupListDataVO(
                                        cmdbCIVO.ciId,
                                        attributeId,
                                        cmdbAttributeId,
                                        index,
                                        value?.toString()
                                    )
                                )

                                existMappingIds.add(key)
                            }

                            // Adds a value-less cell for each child column the row did not fill,
                            // so every row index has one cell per child column. With children
                            // h_value, e_value and type and only the first two mapped, type gets
                            // an empty cell at the same index.
                            for (cmdbGroup in cmdbChildAttributeList) {
                                if (cmdbGroup.attributeId == attributeId && !existMappingIds.contains(cmdbGroup.mappingId)) {
                                    // 값이 비어 있는 것들 해당 column 에 대해서 빈 값 추가
                                    cmdbCIGroupListDataVOList.add(
                                        CmdbCIGroupListDataVO(
                                            cmdbCIVO.ciId,
                                            attributeId,
                                            cmdbGroup.cAttributeId,
                                            index
                                        )
                                    )
                                }
                            }
                        }

                        if (logger.isDebugEnabled) {
                            logger.debug("CMDB_CI_GROUP_LIST_DATA Result ---------------------------------------")

                            cmdbCIGroupListDataVOList.forEach {
                                logger.debug(it.toString())
                            }

                            logger.debug("----------------------------------------------------------------------")
                        }

                        // 바뀐 cmdb vo 에 대해서 변환되는 list 만들기
                        // 만약 변화가 없으면 이 variable 값에 포함 시키지 않음
                        this.updateCmdbCIGroupListDataVOList.addAll(cmdbCIGroupListDataVOList)
                    }
                }
            }
        }

        // CMDB DB 에서 include 되는 것들만 포함 시키기
        this.updateVOModifyCheck(cmdbCIVOList)
    }

    /**
     * Keeps a CI in the update lists only when some row built for it has no equal among the rows
     * stored in CMDB. Equality is decided by equals, through contains.
     */
    private fun updateVOModifyCheck(cmdbCIVOList: List<CmdbCIVO>) {
        // 기존 cmdb 데이터와 비교해서 변경될 사항이 없다면 이 update list 에서 제외

        // updateCmdbCIVOList 에 있는 것들 중에 기존에 있던 것들 제외 시키고 수정해주기
        // updateCmdbCIDataVOList 동일하게
        // updateCmdbCIGroupListDataVOList 동일하게

        val includeCIIds = mutableSetOf<String>()

        // 1. CMDB_CI 에서 엠맵되는 것들 확인해서 바뀌는 ID 찾기
        this.updateCmdbCIVOList.forEach { updateCIVO ->
            if (!cmdbCIVOList.contains(updateCIVO)) {
                // A CI row with no equal stored row means name, desc, mapping id or type differs,
                // because id, number and status were copied from the stored CI.
                includeCIIds.add(updateCIVO.ciId)
            }
        }

        if (logger.isDebugEnabled) {
            logger.debug("CMDB_CI change ids: $includeCIIds")
        }

        val ciIds = mutableSetOf<String>()
        this.updateCmdbCIVOList.forEach {
            ciIds.add(it.ciId)
        }

        // Stored rows are fetched only for CIs currently in the update list, which are the only
        // ones compared.
        val cmdbCIDataVOList = zeniusService.getCmdbCIDataList(ciIds)

        // 2. CMDB_CI_DATA 에서 엠맵되는 것들 확인해서 바뀌는 ID 찾기
        this.updateCmdbCIDataVOList.forEach { updateCIDataVO ->
            if (!cmdbCIDataVOList.contains(updateCIDataVO)) {
                includeCIIds.add(updateCIDataVO.ciId)
            }
        }

        if (logger.isDebugEnabled) {
            logger.debug("CMDB_CI, CMDB_CI_DATA change ids: $includeCIIds")
        }

        // 3. CMDB_CI_GROUP_LIST_DATA 에서 엠맵되는 것들 확인해서 바뀌는 ID 찾기
        val cmdbCIGroupListDataVOList = zeniusService.getCmdbCIGroupListDataList(ciIds)

        this.updateCmdbCIGroupListDataVOList.forEach { updateCmdbCIGroupListDataVO ->
            if (!cmdbCIGroupListDataVOList.contains(updateCmdbCIGroupListDataVO)) {
                includeCIIds.add(updateCmdbCIGroupListDataVO.ciId)
            }
        }

        if (logger.isDebugEnabled) {
            logger.debug("CMDB_CI, CMDB_CI_DATA, CMDB_CI_GROUP_LIST DATA change ids: $includeCIIds")
        }

        // CMDB DB 에서 include 되는 것들만 포함 시키기
        // exclude 필드 만들어서 updateList 에서 removeIf 를 사용해 지우기
        // TODO 맵 최적화
        val excludeCIIds = mutableSetOf<String>()

        this.updateCmdbCIVOList.forEach {
            if (!includeCIIds.contains(it.ciId)) {
                excludeCIIds.add(it.ciId)
            }
        }

        // Removing by ciId keeps a CI all or nothing. If any one of its CI, data or group rows
        // differs from storage, every row of it in the three lists is sent; otherwise none is.
        this.updateCmdbCIVOList.removeIf { excludeCIIds.contains(it.ciId) }
        this.updateCmdbCIDataVOList.removeIf { excludeCIIds.contains(it.ciId) }
        this.updateCmdbCIGroupListDataVOList.removeIf { excludeCIIds.contains(it.ciId) }
    }

    private fun makeCreateVOList(
        mappingVO: MappingVO,
        ciMappingIds: Set<String>,
        queryResult: List<Map<String, Any?>>,
        cmdbCIVOList: List<CmdbCIVO>,
    ) {
        // Mapping ids from the query with no stored CI yet.
        val mappingIds = zeniusService.getNewMappingIds(mappingVO, ciMappingIds, cmdbCIVOList)

        val ciNoPrefix = mappingVO.ciNoPrefix

        for ((index, mappingId) in mappingIds.withIndex()) {
            // An id is generated even when the mapping id has no rows; then nothing is built and
            // no CI number is used.
            val ciId = UtilProvider().getUUID()

            val results = zeniusService.getResultsInCIMappingId(mappingVO, mappingId, queryResult)

            // TODO results size 에 따라서 for loop

            // =============================================================================== CMDB_CI

            val cmdbCIVOList: MutableList<CmdbCIVO> = mutableListOf()

            if (results.isNotEmpty()) {
                // mappingVO.ci.ciColumn : [ cmdbAttr, queryColum ]
                val nameCIVO = mappingVO.ci.first { it.ciColumn == "name" }
                val name = results[0][nameCIVO.queryColumn] as String

                val descCIVO = mappingVO.ci.first { it.ciColumn == "desc" }
                val desc = results[0][descCIVO.queryColumn] as String

                // The map holds the number for this id, not yet given to another CI.
                val ciNo = ciNoMap[mappingVO.ciNoPrefix]
                val mappingID = mappingVO.ciMappingIdPrefix + results[0][mappingVO.ciMappingId]
                val typeId = cmdbType.typeId!!

                // New CIs always start with USE status, while updated CIs keep their stored
                // status.
                val status = Constants.CIStatus.USE.value

                cmdbCIVOList.add(
                    CmdbCIVO(
                        ciId,
                        ciNo,
                        name,
                        desc,
                        status,
                        typeId,
                        mappingID
                    )
                )

                // new cmdb vo 에 대한 최종 결과가 createCmdbCIVOList 에 담겨야 됨

                // 다음 mappingId 를 위해 CI 번호 갱신
                if (index < mappingIds.size - 1) {
                    val renewalCINo = zeniusService.getRenewalCINo(
                        ciNoPrefix,
                        ciNoMap[ciNoPrefix].toString()
                    )
                    ciNoMap[ciNoPrefix] = renewalCINo
                }

                // Created rows get no modify check; every row built here is saved.
                this.createCmdbCIVOList.addAll(cmdbCIVOList)

                // =============================================================================== CMDB_CI_DATA

                for (cmdbAttribute in cmdbAttributeList) {
                    val cmdbCIDataVOList: MutableList<CmdbCIDataVO> = mutableListOf()

                    // 기본 attribute
                    var isExist = false

                    for (attribute in mappingVO.attribute) {
                        if (cmdbAttribute.mappingId == attribute.mappingId) {
                            isExist = true

                            if (attribute.type == Constants.AttributeType.GROUP_LIST.value) {
                                cmdbCIDataVOList.add(
                                    CmdbCIDataVO(
                                        ciId,
                                        cmdbAttribute.attributeId
                                    )
                                )

                                continue
                            }

                            // TODO 결과가 여러개 나왔을 때 처리, queryColumn이 여러개일 때 처리, 그룹 리스트 처리
                            val queryColumn = attribute.queryColumn
                            val result = results[0][queryColumn]

                            cmdbCIDataVOList.add(
                                CmdbCIDataVO(
                                    ciId,
                                    cmdbAttribute.attributeId,
                                    result?.toString()
                                )
                            )
                        }
                    }

                    // TODO 이건 if 문 필요 -- 필드가 하나 없을 때가 있음 (CMDB 에서 attr 이 더 많은 경우)
                    if (!isExist) {
                        cmdbCIDataVOList.add(
                            CmdbCIDataVO(
                                ciId,
                                cmdbAttribute.attributeId
                            )
                        )
                    }

                    this.createCmdbCIDataVOList.addAll(cmdbCIDataVOList)
                }

                // =============================================================================== CMDB_CI_GROUP_LIST_DATA

                for (attribute in mappingVO.attribute) {
                    // mapping 에 이 속성의 data 가 없으면 nothing

                    if (attribute.type == Constants.AttributeType.GROUP_LIST.value) {
                        val cmdbCIGroupListDataVOList: MutableList<CmdbCIGroupListDataVO> = mutableListOf()

                        val attributeVO = cmdbAttributeList.first { it.mappingId == attribute.mappingId }

                        // results 돌면서 정리된 데이터 들어가는 map, loop 마다 새로 만들어 줌
                        var dataMap: LinkedHashMap<String, Any?>
                        // attribute_id 와 value(dataMap) 를 담는 map
                        var cAttributeMap: LinkedHashMap<String, Any?>
                        // 하나의 결과 데이터 형태
                        // { "h_value": "7.11", "e_value": "에러발생: 8.33", "type": "" }
                        val dataList: MutableList<LinkedHashMap<String, Any?>> = mutableListOf()

                        for (data in results) {
                            cAttributeMap = linkedMapOf()
                            dataMap = linkedMapOf()

                            // queryColumnList[index] 값 안의 columnName 에 기반해서 data[key] 값을 가져옴
                            // 그리고 해당 key 값의 value 에 채움
                            // key 값은 mapping ID
                            attribute.queryColumnList?.let {
                                for (queryColumnVO in it) {
                                    for (groupAttribute in cmdbChildAttributeList) {
                                        // 바뀌면 안되는 조건
                                        if (attributeVO.attributeId == groupAttribute.attributeId &&
                                            queryColumnVO.mappingId == groupAttribute.mappingId
                                        ) {
                                            // 이 data 는 queryColumnVO 에 의해 result 의 data.queryColumnList 에 의한 result 들의 값
                                            dataMap[queryColumnVO.mappingId] = data[queryColumnVO.queryColumn]
                                        }

                                        // item 값 대입
                                        cAttributeMap["attribute_id"] = attributeVO.attributeId
                                        cAttributeMap["value"] = dataMap
                                        // value 에 들어가고 있는 map 변수를 보면 계속 바뀌는게 보이는데 이게 그대로 대입이 됩니다
                                        // reference 복사와 같이 생각하면 되는데
                                        // 따라서 loop 을 돌 때마다 새로 변수를 만들어 줘야 합니다
                                        // 지우는 것도 마찬가지로 지우면 그대로 지워집니다 key 값을 넣어주면 끝납니다
                                    }
                                }
                            }

                            if (!dataList.contains(cAttributeMap)) {
                                dataList.add(cAttributeMap)
                            }
                        }

                        if (logger.isDebugEnabled) {
                            logger.debug("Make data results ----------------------------------------------------")

                            dataList.forEach {
                                logger.debug(it.toString())
                            }

                            logger.debug("----------------------------------------------------------------------")
                        }

                        // dataList 의 index 가 group list 의 행 번호가 됨
                        // dataMap 의 key 값에 mapping 되는 attr 의 cAttributeId 를 찾음

                        for ((index, data) in dataList.withIndex()) {
                            val value = data["value"] as LinkedHashMap<String, Any?>
                            val existMappingIds = mutableSetOf<String>()
                            val attributeId = data["attribute_id"].toString()

                            for ((key, value) in value.entries) {
                                // mapping id 랑 cmdb 의 mapping id 가 같은 cAttributeId 를 찾기

                                var cmdbAttributeId = ""

                                for (cmdbGroup in cmdbChildAttributeList) {
                                    if (attributeId == cmdbGroup.attributeId && cmdbGroup.mappingId == key) {
                                        cmdbAttributeId = cmdbGroup.cAttributeId
                                    }
                                }

                                cmdbCIGroupListDataVOList.add(
                                    CmdbCIGroupListDataVO(
                                        ciId,
                                        attributeId,
                                        cmdbAttributeId,
                                        index,
                                        value?.toString()
                                    )
                                )

                                existMappingIds.add(key)
                            }

                            for (cmdbGroup in cmdbChildAttributeList) {
                                if (cmdbGroup.attributeId == attributeId && !existMappingIds.contains(cmdbGroup.mappingId)) {
                                    // 값이 비어 있는 것들 해당 column 에 대해서 빈 값 추가
                                    cmdbCIGroupListDataVOList.add(
                                        CmdbCIGroupListDataVO(
                                            ciId,
                                            attributeId,
                                            cmdbGroup.cAttributeId,
                                            index
                                        )
                                    )
                                }
                            }
                        }

                        if (logger.isDebugEnabled) {
                            logger.debug("CMDB_CI_GROUP_LIST_DATA Result ---------------------------------------")

                            cmdbCIGroupListDataVOList.forEach {
                                logger.debug(it.toString())
                            }

                            logger.debug("----------------------------------------------------------------------")
                        }

                        this.createCmdbCIGroupListDataVOList.addAll(cmdbCIGroupListDataVOList)
                    }
                }
            }
        }
    }
}
