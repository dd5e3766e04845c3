/*
 * Unaudit hook for salary items that adds no logic of its own and, after the transaction, only
 * runs the SWCDataBaseOp behaviour.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

/**
 * @description 反审核薪酬项目
 */
public class SalaryItemUnAuditOp extends SWCDataBaseOp {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
    }

}
