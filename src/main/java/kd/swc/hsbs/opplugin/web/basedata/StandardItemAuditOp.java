/*
 * Audit hook for standard items: before the transaction, when the operation key is "audit", it
 * sets enable to "1" on every entity, and other keys change nothing.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

/**
 * 薪酬标准项目审核
 */
public class StandardItemAuditOp extends SWCDataBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        String opKey = e.getOperationKey();
        for (DynamicObject dynamicObject : entities) {
            // The key is the same for every entity, so this test gives one result for the whole
            // batch.
            if (SWCStringUtils.equals(opKey, "audit")) {
                dynamicObject.set("enable", "1");
            }
        }
    }
}
