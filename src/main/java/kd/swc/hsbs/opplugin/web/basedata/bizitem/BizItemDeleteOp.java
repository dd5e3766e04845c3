/*
 * Delete hook for business items: it loads uniquecode and status onto the entities and registers
 * two validators, CommonDeleteValidator and BizItemValidator, which both check the entities being
 * deleted.
 */
package kd.swc.hsbs.opplugin.web.basedata.bizitem;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.bizitem.BizItemValidator;
import kd.swc.hsbs.opplugin.validator.formula.function.CommonDeleteValidator;

/**
 * @description 删除业务项目
 */
public class BizItemDeleteOp extends SWCDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeyList = e.getFieldKeys();
        fieldKeyList.add("uniquecode");
        fieldKeyList.add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 判断基础数据是否被引用
        e.addValidator(new CommonDeleteValidator());
        // BizItemSaveOp registers the same BizItemValidator, so one class checks both saving and
        // deleting.
        e.addValidator(new BizItemValidator());
    }

}
