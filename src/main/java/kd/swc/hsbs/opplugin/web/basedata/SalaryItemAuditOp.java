/*
 * Audit hook for salary items: it loads the enable field, then before the operation transaction
 * switches each entity whose enable is "2" to "1" and leaves any other value as it is.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

/**
 * @description 审核薪酬项目
 */
public class SalaryItemAuditOp extends SWCDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Without this key the enable value would not be loaded onto the entities, so the check
        // below could not read it.
        fieldKeys.add("enable");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        for (DynamicObject dynamicObject : entities) {
            String enable = dynamicObject.getString("enable");
            if (SWCStringUtils.equals(enable, "2")) {
                dynamicObject.set("enable", "1");
            }
        }
    }

}
