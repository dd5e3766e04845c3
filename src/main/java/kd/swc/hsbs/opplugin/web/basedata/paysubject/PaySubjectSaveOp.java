/*
 * Save operation plugin for pay subjects. It loads the pay-organisation entry rows and the
 * cash-integration field, and it registers a save validator and a pay-organisation validator. At
 * the start of the save transaction it empties the payorgent entry of every subject whose
 * cash-integration value does not contain the KINGDEE code. Only those matching subjects keep
 * several paying organisations.
 */
package kd.swc.hsbs.opplugin.web.basedata.paysubject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.common.enums.CashIntergrationEnum;
import kd.swc.hsbs.opplugin.validator.basedata.paysubject.PaySubjectPayOrgValidator;
import kd.swc.hsbs.opplugin.validator.basedata.paysubject.PaySubjectSaveValidator;

public class PaySubjectSaveOp extends SWCDataBaseOp {
    
    private static final String CASHINTERGRATION = "cashintergration";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The entry and its agentpayorg, isdefault and seq columns are loaded so they are
        // available to the validators and to the clearing step below.
        fieldKeys.add("payorgent");
        fieldKeys.add("payorgent.agentpayorg");
        fieldKeys.add("payorgent.isdefault");
        fieldKeys.add("payorgent.seq");
        fieldKeys.add(CASHINTERGRATION);
    }
    
	@Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PaySubjectSaveValidator());
        e.addValidator(new PaySubjectPayOrgValidator());
	}
	
    /**
     * 薪酬科目-保存前置
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        for (DynamicObject entity : entities) {
            //多付款单位:引入金蝶时才开放
            String cashintergration = entity.getString(CASHINTERGRATION);
            // The match is a case-insensitive substring test, so a value that holds the code among
            // other text still counts. A null value counts as no match, and the entry is cleared.
            boolean isKingdee = cashintergration != null && SWCStringUtils.indexOfIgnoreCase(cashintergration, CashIntergrationEnum.KINGDEE.getCode()) >= 0;
            if (!isKingdee){
                entity.getDynamicObjectCollection("payorgent").clear();
            }
        }
    }
}
