/*
 * Save operation plugin for on-hold message configurations; it keeps the validators added by the
 * base class and then adds OnHoldMsgConfigValidator.
 */
package kd.swc.hsbs.opplugin.web.basedata.onholdmsgcfg;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.basedata.onholdmsgcfg.OnHoldMsgConfigValidator;

public class OnHoldMsgConfigSaveOp extends SWCDataBaseOp {
	
	@Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //保存校验
        e.addValidator(new OnHoldMsgConfigValidator());
    }
	
}
