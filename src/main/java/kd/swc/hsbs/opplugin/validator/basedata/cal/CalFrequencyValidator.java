/*
 * Checks calculation-frequency records for uniqueness on save and enable, and reports the
 * service's message for a record as an error. The records are first filtered into one batch. A
 * single checkUnique call then returns messages keyed by primary key, and a second pass over all
 * entities reports any non-empty message.
 */
package kd.swc.hsbs.opplugin.validator.basedata.cal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.service.CalFrequencyServiceHelper;

/**
 * 算薪频率 保存、启用时的唯一性校验
 *
 */
public class CalFrequencyValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();
        if ("save".equals(operateKey) || SWCStringUtils.equals("enable", operateKey)) {
            ExtendedDataEntity[] dataEntities = getDataEntities();
            List<DynamicObject> dynamicObjects = new ArrayList<>(dataEntities.length);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject calFrequency = dataEntity.getDataEntity();
                // On save every record is checked; on enable only records whose enable flag is
                // still false are sent, so already-enabled records are not checked again.
                if (!SWCStringUtils.equals("enable", operateKey)
                        || !calFrequency.getBoolean("enable")) {
                    dynamicObjects.add(calFrequency);
                }
            }
            Map<Long, String> checkResult = CalFrequencyServiceHelper.checkUnique(dynamicObjects);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject calFrequency = dataEntity.getDataEntity();
                // A record with no entry, or an empty message, in the result passes.
                if (SWCStringUtils.isNotEmpty(checkResult.get(calFrequency.getPkValue()))) {
                    addErrorMessage(dataEntity, checkResult.get(calFrequency.getPkValue()));
                }
            }
        }
    }
}
