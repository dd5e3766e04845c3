/*
 * Validates business item records before they are saved, submitted or deleted, adding a fatal
 * message for each failing entity instead of throwing. For save and submit, it first loads the
 * stored copies of those submitted items that are currently enabled. It then runs each item
 * through an ordered chain of checks: locked fields on enabled items, area type and country rules,
 * the data type whitelist, length or bound rules, and finally the name. The first failing check in
 * the chain ends that item's validation, so the chain adds at most one message per item. For
 * delete, it blocks items referenced by business data rows or whose status is not "A".
 */
package kd.swc.hsbs.opplugin.validator.bizitem;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.util.StringCheckUtils;

public class BizItemValidator extends SWCDataBaseValidator {
    /**
     * Allowed data type ids, stored as strings so membership is tested with String.valueOf of the
     * long id; the error messages tie 1030 to text and 1040 to integer.
     */
    private static final Set<String> EFFECTIVE_DATA_TYPE_SET = new HashSet<>(5);

    static {
        EFFECTIVE_DATA_TYPE_SET.add(String.valueOf(1030L));
        EFFECTIVE_DATA_TYPE_SET.add(String.valueOf(1060L));
        EFFECTIVE_DATA_TYPE_SET.add(String.valueOf(1050L));
        EFFECTIVE_DATA_TYPE_SET.add(String.valueOf(1040L));
        EFFECTIVE_DATA_TYPE_SET.add(String.valueOf(1010L));
    }

    /**
     * Runs the base checks first, then dispatches on the operation key; save and submit share one
     * path, and any other key adds no checks here.
     */
    @Override
    public void validate() {
        super.validate();

        String operateKey = this.getOperateKey();
        // 获得数据包
        ExtendedDataEntity[] dataEntities = getDataEntities();

        switch (operateKey) {
            case "save":
            case "submit":
                saveValidator(dataEntities);
                break;
            case "delete":
                deleteValidator(dataEntities);
                break;
        }
    }

    /**
     * Checks each entity in order and uses continue after each fatal message, so later rules only
     * see items that passed earlier ones; the name check is last, so it is the only rule that adds
     * a message without skipping anything.
     */
    private void saveValidator(ExtendedDataEntity[] dataEntities) {

        // 从参数获取是否保存
        Map<String, String> variables = this.getOption().getVariables();
        // When the option variable "save" equals "true", the locked-field check for enabled items
        // is skipped entirely.
        String isSave = variables.get("save");
        Map<Long, DynamicObject> allDataMap = getAllDataMap(dataEntities);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // 暂存或者停用状态才能编辑
            if (!StringUtils.equals(isSave, Boolean.TRUE.toString()) && !this.checkEnabledModify(dataEntity, allDataMap)) {
                continue;
            }

            long dataId = data.getLong("id");
            String errorMsg = null;

            // oldData is present only for items whose stored record is enabled, so the area type
            // and country immutability checks below apply only to those.
            DynamicObject oldData = allDataMap.get(dataId);
            if (oldData != null && !SWCStringUtils.equals(data.getString("areatype"), oldData.getString("areatype"))) {
                errorMsg = ResManager.loadKDString("不可更新国家地区类型", "BizItemValidator_14", "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                continue;
            }

            // 国家地区类型为‘指定’，国家地区不可为空。国家地区类型为‘通用’，国家地区置灰不可填
            if ("2".equals(data.getString("areatype"))) {
                if (data.getDynamicObject("country") == null || data.getLong("country.id") == 0) {
                    errorMsg = ResManager.loadKDString("国家地区类型为指定时，国家地区不可为空", "BizItemValidator_0", "swc-hsbs-opplugin");
                    this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    continue;
                }
            } else if (data.getDynamicObject("country") != null && data.getLong("country.id") != 0) {
                errorMsg = ResManager.loadKDString("国家地区类型为通用时，国家地区不可录入", "BizItemValidator_9", "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                continue;
            }

            // Compares ids directly, so an empty country on both sides (id 0) counts as unchanged.
            if (oldData != null && data.getLong("country.id") != oldData.getLong("country.id")) {
                errorMsg = ResManager.loadKDString("不可更新国家地区", "BizItemValidator_15", "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                continue;
            }

            // 数据类型不可为空
            DynamicObject dataType = data.getDynamicObject("datatype");
            if (dataType == null) {
                errorMsg = ResManager.loadKDString("数据类型不可为空", "BizItemValidator_1", "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                continue;
            }

            // 数据类型只可选择文本、逻辑、日期、整数、数值类型
            long dataTypeId = data.getLong("datatype.id");
            if (!EFFECTIVE_DATA_TYPE_SET.contains(String.valueOf(dataTypeId))) {
                errorMsg = ResManager.loadKDString("数据类型只可选择文本、逻辑、日期、整数、数值类型", "BizItemValidator_2",
                    "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                continue;
            }

            // Text length must lie in (0,60]: 60 passes, while 0, 61 or a missing value fails.
            if (dataTypeId == 1030) {
                Integer dataLength = (Integer) data.get("datalength");
                if (dataLength == null || dataLength <= 0 || dataLength > 60) {
                    errorMsg = ResManager.loadKDString("数据类型为文本时，数据长度的数值范围为(0,60]", "BizItemValidator_3",
                        "swc-hsbs-opplugin");
                    this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    continue;
                }
            } else if (dataTypeId == 1040 || dataTypeId == 1010) {
                // 获取最大值，最小值
                BigDecimal maxValue = data.getBigDecimal("maxvalue");
                BigDecimal minValue = data.getBigDecimal("minvalue");

                // 最大值、最小值不可为空
                if (maxValue == null || minValue == null) {
                    errorMsg = ResManager.loadKDString("数据类型为整数或数值时，最大输入值与最小输入值不可为空", "BizItemValidator_4",
                        "swc-hsbs-opplugin");
                    this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    continue;
                }

                // 整数或数字类型的最大输入值只可大于等于最小输入值
                if (maxValue.compareTo(minValue) < 0) {
                    errorMsg = ResManager.loadKDString("最大输入值不可小于最小输入值", "BizItemValidator_5", "swc-hsbs-opplugin");
                    this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    continue;
                }

                // 数据类型为整数时，边界值为整数
                if (dataTypeId == 1040
                    && (maxValue.compareTo(maxValue.setScale(0, BigDecimal.ROUND_DOWN)) != 0
                        || minValue.compareTo(minValue.setScale(0, BigDecimal.ROUND_DOWN)) != 0)) {
                    errorMsg =
                        ResManager.loadKDString("数据类型为整数时，最大输入值与最小输入值需输入整数", "BizItemValidator_8", "swc-hsbs-opplugin");
                    this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                    continue;
                }

            }

            // 名称校验
            String name = data.getString("name");
            if (StringCheckUtils.isContainSpecialChar(name)) {
                this.addMessage(dataEntity, ResManager.loadKDString("名称不能包含特殊字符、空格", "BizItemValidator_6", "swc-hsbs-opplugin"),
                    ErrorLevel.FatalError);
            }

        }
    }

    /**
     * Returns the stored records, keyed by id, of those incoming items whose enable field is "1";
     * items that are new or not enabled are absent, and an empty input or empty query result
     * yields an empty map.
     */
    private Map<Long, DynamicObject> getAllDataMap(ExtendedDataEntity[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return new HashMap<>(0);
        }
        // 查询已启用的业务项目
        List<Long> dataIdList = Arrays.stream(dataEntities)
            .map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitem");
        QFilter filter = new QFilter("id", "in", dataIdList);
        filter.and("enable", "=", "1");
        // Loads only the fields used by the later comparisons with incoming data.
        DynamicObject[] unabledChangeDataArray = helper.query(
            "id,bizitemcategory.id,applylevel,datatype.id,areatype,country.id,enable", new QFilter[] {filter});
        if (unabledChangeDataArray == null || unabledChangeDataArray.length == 0) {
            return new HashMap<>(0);
        }

        return Arrays.stream(unabledChangeDataArray)
            .collect(Collectors.toMap(unabledChangeData -> unabledChangeData.getLong("id"),
                unabledChangeData -> unabledChangeData));
    }

    /**
     * 检查已启用业务项目的启用字段
     */
    private boolean checkEnabledModify(ExtendedDataEntity dataEntity, Map<Long, DynamicObject> allDataMap) {
        // An item passes unless it is in the enabled map and its incoming enable value is not "2";
        // then category, apply level and data type are compared with the stored copy in that
        // order, and only the first difference is reported.
        DynamicObject data = dataEntity.getDataEntity();
        long dataId = data.getLong("id");
        boolean canModify = true;
        if (allDataMap.containsKey(dataId) && !SWCStringUtils.equals("2", data.getString("enable"))) {
            String errorMsg = null;
            DynamicObject oldData = allDataMap.get(dataId);

            if (Long.compare(data.getLong("bizitemcategory.id"),
                oldData.getLong("bizitemcategory.id")) != 0) {
                errorMsg = ResManager.loadKDString("业务项目已启用，不可更新业务项目类别", "BizItemValidator_11", "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                canModify = false;
            } else if (!SWCStringUtils.equals(data.getString("applylevel"), oldData.getString("applylevel"))) {
                errorMsg = ResManager.loadKDString("业务项目已启用，不可更新适用级别", "BizItemValidator_12", "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                canModify = false;
            } else if (Long.compare(data.getLong("datatype.id"), oldData.getLong("datatype.id")) != 0) {
                errorMsg = ResManager.loadKDString("业务项目已启用，不可更新数据类型", "BizItemValidator_13", "swc-hsbs-opplugin");
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
                canModify = false;
            }
        }
        return canModify;
    }

    /**
     * Loads every business data row that references any of the items in one query, then groups
     * them by item id so each item is checked with a map lookup.
     */
    private void deleteValidator(ExtendedDataEntity[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        List<Long> idList = Arrays.stream(dataEntities)
            .map(idEntity -> idEntity.getDataEntity().getLong("id")).collect(Collectors.toList());

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_bizdata");
        DynamicObjectCollection bizDatas = helper.queryOriginalCollection("bizitem.id,person.name",
            new QFilter[] {new QFilter("bizitem", "in", idList)});
        Map<Long, List<DynamicObject>> usedBizDataListMap = bizDatas.stream()
            .collect(Collectors.groupingBy(usedBizData -> usedBizData.getLong("bizitem.id")));

        String errorMsg = null;

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            // A referenced item is rejected with the name of the person on the first referencing
            // row; the status check runs only when there is no reference, so each item gets at
            // most one message.
            if (usedBizDataListMap.containsKey(data.getLong("id"))) {
                errorMsg = MessageFormat
                    .format(ResManager.loadKDString("存在引用不能被删除，{0}的业务数据引用了此资料数据", "BizItemValidator_10",
                        "swc-hsbs-opplugin"), usedBizDataListMap.get(data.getLong("id")).get(0).getString("person.name"));
                this.addMessage(dataEntity, errorMsg, ErrorLevel.FatalError);
            } else if (!SWCStringUtils.equals(data.getString("status"), "A")) {
                this.addMessage(dataEntity, ResManager.loadKDString("数据状态必须为暂存才能删除", "BizItemValidator_7", "swc-hsbs-opplugin"),
                    ErrorLevel.FatalError);
            }
        }

    }

}
