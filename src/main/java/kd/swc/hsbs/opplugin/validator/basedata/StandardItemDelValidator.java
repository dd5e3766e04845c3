/*
 * Blocks deletion of standard items whose enable status is not "2", the pending-enable state named
 * in the message. Every entity in the batch is checked and each failing one gets its own message.
 * Operations other than delete return unchecked.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 标准项目删除校验器
 */
public class StandardItemDelValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        // 仅操作为删除下进行校验
        final String operateKey = this.getOperateKey();
        if (!"delete".equals(operateKey)) {
            return;
        }

        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            String enable = obj.getString("enable");
            // A null enable value also fails, so only items explicitly in status "2" can be
            // deleted.
            if (!SWCStringUtils.equals(enable, "2")) {
                this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("只能删除待启用数据", "StandardItemDelValidator_0",
                        "swc-hsbs-opplugin", new Object[0]));
            }
        }

    }
}
