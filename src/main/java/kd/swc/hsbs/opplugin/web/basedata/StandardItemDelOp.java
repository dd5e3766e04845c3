/*
 * Delete hook for standard items whose only step is to register StandardItemDelValidator, so the
 * delete runs that validator's checks.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.basedata.StandardItemDelValidator;

public class StandardItemDelOp extends SWCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new StandardItemDelValidator());
    }
}
