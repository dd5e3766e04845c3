/*
 * Save hook for standard items: it loads extra fields onto the entities and registers
 * StandardItemSaveValidator. For save and submit, before the transaction, it derives each entity's
 * uniquecode from its number.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.basedata.StandardItemSaveValidator;

public class StandardItemSaveOp extends SWCDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("fixeditem");
        fieldKeys.add("uniquecode");
        fieldKeys.add("biztype");
        fieldKeys.add("areatype");
        fieldKeys.add("country");
        fieldKeys.add("enable");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new StandardItemSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        String opKey = e.getOperationKey();
        // Any other operation key leaves uniquecode untouched.
        if (SWCStringUtils.equals(opKey, "save") || SWCStringUtils.equals(opKey, "submit")) {
            DynamicObject[] dyObjs = e.getDataEntities();
            for (DynamicObject dynamicObject : dyObjs) {
                String number = dynamicObject.getString("number");
                // Example: number "ST01" becomes uniquecode "SD_ST01"; because the code is rebuilt
                // on each save, it follows a renumbered item.
                dynamicObject.set("uniquecode", "SD_" + number);
            }
        }
    }
}
