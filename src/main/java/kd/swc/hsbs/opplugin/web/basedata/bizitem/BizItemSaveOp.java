/*
 * Save hook for business items that also handles the audit key: it loads the fields it edits,
 * registers BizItemValidator, and normalizes each entity before the transaction. For each entity
 * it sets uniquecode when enable is "2", trims or clears maxvalue, minvalue and datalength
 * according to the data type, sets enable to "1" on audit, and fills an empty ctrlstrategy with
 * "5".
 */
package kd.swc.hsbs.opplugin.web.basedata.bizitem;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.bizitem.BizItemValidator;

/**
 * @description 保存业务项目
 */
public class BizItemSaveOp extends SWCDataBaseOp {

    /**
     * Prefix joined to the number to build uniquecode; for example, number "B01" gives "BS_B01".
     */
    private static final String UNIQUE_CODE_PREFIX = "BS_";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeyList = e.getFieldKeys();
        fieldKeyList.add("uniquecode");
        fieldKeyList.add("datatype.id");
        fieldKeyList.add("maxvalue");
        fieldKeyList.add("minvalue");
        fieldKeyList.add("datalength");
        fieldKeyList.add("enable");
        fieldKeyList.add("country");
        fieldKeyList.add("ctrlstrategy");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 业务项目表单保存校验
        e.addValidator(new BizItemValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        boolean isAudit = SWCStringUtils.equals(e.getOperationKey(), "audit");
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // enable is tested before the audit step below sets it, so this check sees the value
            // the entity had when the hook began.
            if (SWCStringUtils.equals(dynamicObject.getString("enable"), "2")) {
                dynamicObject.set("uniquecode", UNIQUE_CODE_PREFIX + dynamicObject.getString("number"));
            }
            long dataTypeId = dynamicObject.getLong("datatype.id");
            // Each data type keeps only its own limits: 1040 keeps integer max and min, 1010 keeps
            // max and min, 1030 keeps datalength, and any other id clears all three.
            if (dataTypeId == 1040L) {
                // ROUND_DOWN truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
                dynamicObject.set("maxvalue", dynamicObject.getBigDecimal("maxvalue").setScale(0, BigDecimal.ROUND_DOWN));
                dynamicObject.set("minvalue", dynamicObject.getBigDecimal("minvalue").setScale(0, BigDecimal.ROUND_DOWN));
                dynamicObject.set("datalength", 0);
            } else if (dataTypeId == 1010L) {
                dynamicObject.set("datalength", 0);
            } else if (dataTypeId == 1030L) {
                dynamicObject.set("maxvalue", BigDecimal.ZERO);
                dynamicObject.set("minvalue", BigDecimal.ZERO);
            } else {
                dynamicObject.set("datalength", 0);
                dynamicObject.set("maxvalue", BigDecimal.ZERO);
                dynamicObject.set("minvalue", BigDecimal.ZERO);
            }
            // isAudit is computed once outside the loop, so it applies to the whole batch.
            if (isAudit) {
                // 审核后状态为启用
                dynamicObject.set("enable", "1");
            }
            if (SWCStringUtils.isEmpty(dynamicObject.getString("ctrlstrategy"))) {
                dynamicObject.set("ctrlstrategy", "5");
            }
        }
    }

}
