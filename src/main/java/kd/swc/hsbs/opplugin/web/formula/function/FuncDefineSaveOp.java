/*
 * Hooks the custom function definition save into the host's validation step by registering one
 * FuncDefineSaveValidator whenever the host asks this operation for its validators.
 */
package kd.swc.hsbs.opplugin.web.formula.function;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.formula.function.FuncDefineSaveValidator;

/**
 * @Description 自定义函数定义保存OP
 */
public class FuncDefineSaveOp extends SWCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 函数定义保存校验
        e.addValidator(new FuncDefineSaveValidator());
    }
}
