/*
 * Hooks the enum configuration save into the host's validation step by registering one
 * EnumConfigSaveValidator whenever the host asks this operation for its validators.
 */
package kd.swc.hsbs.opplugin.web.formula;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.formula.EnumConfigSaveValidator;

/**
 * @Description 枚举配置保存OP
 */
public class EnumConfigSaveOp extends SWCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 枚举分录校验
        e.addValidator(new EnumConfigSaveValidator());
    }
}
