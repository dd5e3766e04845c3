/*
 * Delete hook for salary items: it loads uniquecode onto the entities and registers
 * CommonDeleteValidator to check them before the delete goes ahead.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.formula.function.CommonDeleteValidator;

/**
 * @description 删除薪酬项目
 */
public class SalaryItemDeleteOp extends SWCDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Loaded so that uniquecode is present on the entities the delete validator receives.
        fieldKeys.add("uniquecode");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 判断基础数据是否被引用
        e.addValidator(new CommonDeleteValidator());
    }

}
