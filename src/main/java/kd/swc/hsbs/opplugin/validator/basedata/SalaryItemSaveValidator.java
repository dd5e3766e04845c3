/*
 * Validates salary items on save and submit, checking each entity in the batch in turn and adding
 * messages with addErrorMessage rather than throwing. For each entity, checkAndDealData checks
 * length, precision and rounding against the data type and clears fields the type does not use. It
 * then calls checkTagAndPayoutInfo and checkDataTypeLength and checks the characters of the name
 * and number. checkAreaTypeAndCountry then checks the area type against the country. The clearing
 * writes into the entity being saved, while the length check still sees the value read before
 * clearing.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.util.StringCheckUtils;

/**
 * 薪酬项目保存校验器
 */
public class SalaryItemSaveValidator extends SWCDataBaseValidator {

    /**
     * Data length is handled as text, so these constants match only the exact string, not an equal
     * number written another way.
     */
    private static final String DATALENGTH_ZERO = "0";
    /**
     * 可选最大数据长度
     */
    private static final String MAX_DATALENGTH = "13";
    /**
     * Area type codes read from areatype: checkAreaTypeAndCountry requires a country for "2" and
     * forbids one for "1".
     */
    private static final String FIELD_AREATYPE_GENERAL = "1";
    private static final String FIELD_AREATYPE_ASSIGN = "2";

    @Override
    public void validate() {
        super.validate();

        // 仅操作为保存和提交下进行校验
        final String operateKey = this.getOperateKey();
        // Any other operation key returns with no messages, including a null key, because equals
        // is called on the literals.
        if (!("save".equals(operateKey) || "submit".equals(operateKey))) {
            return;
        }

        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Each entity is stored by name as the loop runs; a later entity with the same name
        // replaces the earlier entry.
        Map<String, ExtendedDataEntity> nameMap = new HashMap<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            checkAndDealData(dataEntity, nameMap);
            checkAreaTypeAndCountry(dataEntity);
        }
    }

    /**
     * Adds the same country-area message in up to three cases: an empty area type, area type "2"
     * with country id 0, or area type "1" with a non-zero country id. More than one case can add a
     * message for the same entity.
     */
    private void checkAreaTypeAndCountry(ExtendedDataEntity dataEntity) {
        DynamicObject obj = dataEntity.getDataEntity();
        String areatype = obj.getString("areatype");
        if (SWCStringUtils.isEmpty(areatype)) {
            String errorMsg = ResManager.loadKDString("请正确填写国家地区内容。", "SalaryItemSaveValidator_15",
                    "swc-hsbs-opplugin", new Object[0]);
            this.addErrorMessage(dataEntity, String.format(errorMsg, obj.getString("name")));
        }

        // The checks below treat a country id of 0 as no country.
        long countryId = obj.getLong("country.id");
        if (SWCStringUtils.endsWithIgnoreCase(FIELD_AREATYPE_ASSIGN, areatype) && 0 == countryId) {
            String errorMsg = ResManager.loadKDString("请正确填写国家地区内容。", "SalaryItemSaveValidator_15",
                    "swc-hsbs-opplugin", new Object[0]);
            this.addErrorMessage(dataEntity, String.format(errorMsg, obj.getString("name")));
        }

        if (SWCStringUtils.endsWithIgnoreCase(FIELD_AREATYPE_GENERAL, areatype) && 0 != countryId) {
            String errorMsg = ResManager.loadKDString("请正确填写国家地区内容。", "SalaryItemSaveValidator_15",
                    "swc-hsbs-opplugin", new Object[0]);
            this.addErrorMessage(dataEntity, String.format(errorMsg, obj.getString("name")));
        }

    }

    /**
     * Branches on the data type id. The messages label 1010 as numeric, 1020 as amount and 1030 as
     * text, and checkDataTypeLength groups 1040 with them as integer. For example, type 1020 with
     * length "13" and a rounding set passes and has its precision cleared. Type 1010 with length
     * "10" passes this method but fails checkDataTypeLength.
     */
    private void checkAndDealData(ExtendedDataEntity dataEntity, Map<String, ExtendedDataEntity> nameMap) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        nameMap.put(dynamicObject.getString("name"), dataEntity);
        DynamicObject dataTypeData = dynamicObject.getDynamicObject("datatype");
        long dataTypeId = dataTypeData.getLong("id");
        DynamicObject dataPrecisionData = dynamicObject.getDynamicObject("dataprecision");
        DynamicObject dataRoundData = dynamicObject.getDynamicObject("dataround");
        // Read before any branch can null datalength, so checkDataTypeLength still compares the
        // submitted value.
        String dataLength = dynamicObject.getString("datalength");
        if (1030L == dataTypeId) {
            if (dataLength == null || DATALENGTH_ZERO.equals(dataLength)) {
                String name = ResManager.loadKDString("文本", "SalaryItemSaveValidator_3", "swc-hsbs-opplugin",
                    new Object[0]);
                String msg = String.format(ResManager.loadKDString("数据类型为%s时，数据长度不能为空且不能为0",
                    "SalaryItemSaveValidator_0", "swc-hsbs-opplugin", new Object[0]), name);
                this.addErrorMessage(dataEntity, msg);
            }
            // Precision and rounding do not apply to text; they are cleared even when the length
            // check above failed.
            dynamicObject.set("dataprecision", null);
            dynamicObject.set("dataround", null);
        } else if (1010L == dataTypeId || 1020L == dataTypeId) {
            String name;
            if (1010L == dataTypeId) {
                name = ResManager.loadKDString("数值", "SalaryItemSaveValidator_1", "swc-hsbs-opplugin",
                    new Object[0]);
            } else {
                name = ResManager.loadKDString("金额", "SalaryItemSaveValidator_2", "swc-hsbs-opplugin",
                    new Object[0]);
            }
            // For numeric and amount types, a null length adds this message and also the length-13
            // message from checkDataTypeLength.
            if (dataLength == null || DATALENGTH_ZERO.equals(dataLength)) {
                String msg = String.format(ResManager.loadKDString("数据类型为%s时，数据长度不能为空且不能为0",
                    "SalaryItemSaveValidator_4", "swc-hsbs-opplugin", new Object[0]), name);
                this.addErrorMessage(dataEntity, msg);
            }
            // Precision is required only for the numeric type; for amount it is cleared below, so
            // any entered value is dropped.
            if (1020L != dataTypeId && dataPrecisionData == null) {
                String msg = String.format(
                    ResManager.loadKDString("数据类型为%s时，数据精度不能为空", "SalaryItemSaveValidator_5",
                        "swc-hsbs-opplugin", new Object[0]),
                    name);
                this.addErrorMessage(dataEntity, msg);
            }
            if (1020L == dataTypeId) {
                dynamicObject.set("dataprecision", null);
            }
            // Rounding is required for both numeric and amount types.
            if (dataRoundData == null) {
                String msg = String.format(
                    ResManager.loadKDString("数据类型为%s时，精度尾差处理不能为空", "SalaryItemSaveValidator_6",
                        "swc-hsbs-opplugin", new Object[0]),
                    name);
                this.addErrorMessage(dataEntity, msg);
            }
        } else if (1040L == dataTypeId || 1050L == dataTypeId || 1060L == dataTypeId) {
            // Type 1040 keeps its length, which checkDataTypeLength requires to be "13"; 1050 and
            // 1060 lose length, precision and rounding. A type id outside every branch leaves the
            // fields unchanged.
            if (1040L != dataTypeId) {
                dynamicObject.set("datalength", null);
            }
            dynamicObject.set("dataprecision", null);
            dynamicObject.set("dataround", null);
        }

        // These run for every type, including ids that none of the branches above handle.
        checkTagAndPayoutInfo(dataEntity, dynamicObject, dataTypeId);
        checkDataTypeLength(dataEntity, dataLength, dataTypeId);
        String name = dynamicObject.getString("name");
        if (StringCheckUtils.isContainSpecialChar(name)) {
            addErrorMessage(dataEntity,
                ResManager.loadKDString("名称不能包含特殊字符、空格", "SalaryItemSaveValidator_12",
                    "swc-hsbs-opplugin", new Object[0]));
        }
        String number = dynamicObject.getString("number");
        if (StringCheckUtils.isContainJavaVariableForbidChar(number)) {
            addErrorMessage(dataEntity,
                ResManager.loadKDString("编码不能包含空格和特殊字符", "SalaryItemSaveValidator_14",
                    "swc-hsbs-opplugin", new Object[0]));
        }

    }

    /**
     * Only numeric, amount and integer types are checked here; their length must be exactly the
     * string "13".
     */
    private void checkDataTypeLength(ExtendedDataEntity dataEntity, String dataLength, long dataTypeId) {
        if (1010L == dataTypeId || 1020L == dataTypeId || 1040L == dataTypeId) {
            if (!MAX_DATALENGTH.equals(dataLength)) {
                this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("薪酬项目为数值、金额、整数类型时，数据长度需为13",
                        "SalaryItemSaveValidator_11", "swc-hsbs-opplugin", new Object[0]));
            }
        }
    }

    /**
     * The second-level category of the structure tag decides whether the amount type 1020 is
     * mandatory. Per their messages, 6010 is personal income, 6020 personal deduction and 6030
     * employer expense. The branches are exclusive, so at most one of these messages is added. The
     * payout rule is checked separately, so an item can receive two messages here.
     */
    private void checkTagAndPayoutInfo(ExtendedDataEntity dataEntity, DynamicObject dynamicObject, long dataTypeId) {
        DynamicObject struinstagObj = dynamicObject.getDynamicObject("struinstag");
        long struinscategoryl2Id = struinstagObj.getLong("struinscategoryl2.id");
        if (6010L == struinscategoryl2Id && 1020L != dataTypeId) {
            this.addErrorMessage(dataEntity,
                ResManager.loadKDString("薪酬项目构成标签为个人薪酬-个人收入，数据类型需为金额型",
                    "SalaryItemSaveValidator_7", "swc-hsbs-opplugin", new Object[0]));
        } else if (6020L == struinscategoryl2Id && 1020L != dataTypeId) {
            this.addErrorMessage(dataEntity,
                ResManager.loadKDString("薪酬项目构成标签为个人薪酬-个人扣减，数据类型需为金额型",
                    "SalaryItemSaveValidator_8", "swc-hsbs-opplugin", new Object[0]));
        } else if (6030L == struinscategoryl2Id && 1020L != dataTypeId) {
            this.addErrorMessage(dataEntity,
                ResManager.loadKDString("薪酬项目构成标签为雇主-雇主支出，数据类型需为金额型",
                    "SalaryItemSaveValidator_9", "swc-hsbs-opplugin", new Object[0]));
        }

        final String ispayoutitem = dynamicObject.getString("ispayoutitem");
        // ispayoutitem must equal the string "1" for the rule to apply; any other value, including
        // null, skips it.
        if (SWCStringUtils.equals("1", ispayoutitem) && 1020L != dataTypeId) {
            this.addErrorMessage(dataEntity,
                ResManager.loadKDString("薪酬项目如果是实发项目，数据类型需为金额型",
                    "SalaryItemSaveValidator_10", "swc-hsbs-opplugin", new Object[0]));
        }
    }

}
