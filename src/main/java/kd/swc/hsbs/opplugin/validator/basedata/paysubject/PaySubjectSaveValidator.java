/*
 * Checks the payer rows of payment subjects each time this validator runs. A subject integrated
 * with Kingdee needs at least one payer row, a payer name on each row, and exactly one default
 * row. Any other subject is rejected if it has payer rows, unless the operation option carries an
 * isSave variable.
 */
package kd.swc.hsbs.opplugin.validator.basedata.paysubject;

import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.basedata.paysubject.PaySubjectHelper;
import kd.swc.hsbs.common.enums.CashIntergrationEnum;

public class PaySubjectSaveValidator extends SWCDataBaseValidator {

	private static final String CASHINTERGRATION = "cashintergration";

	@Override
	public void validate() {
		super.validate();
		ExtendedDataEntity[] entities = this.getDataEntities();
		int defaultNum = 0;
		for (ExtendedDataEntity entity : entities) {
			DynamicObject paysubjectObj = entity.getDataEntity();
			String cashintergration = paysubjectObj.getString(CASHINTERGRATION);
			boolean isKingdee = cashintergration != null
					&& SWCStringUtils.indexOfIgnoreCase(cashintergration, CashIntergrationEnum.KINGDEE.getCode()) >= 0;
			DynamicObjectCollection payorgent = paysubjectObj.getDynamicObjectCollection("payorgent");
			if (isKingdee) {
				// defaultNum is declared outside the loop, so it is reset here to count only this
				// entity's defaults.
				defaultNum = 0;
				if (payorgent == null || payorgent.isEmpty()) {
					String noPayOrg = ResManager.loadKDString("请填写“付款人信息”", "PaySubjectSaveValidator_3",
							"swc-hsbs-opplugin", new Object[0]);
					this.addFatalErrorMessage(entity, noPayOrg);
					// With no rows, the default check would add a second, misleading error (zero
					// defaults), so this entity stops here.
					continue;
				}

				// The TreeSet keeps the sequence numbers of rows with no name sorted and unique
				// before they go into the message; for example, rows 3 and 1 are passed as 1, 3.
				Set<Integer> noNameRow = new TreeSet<>();
				for (DynamicObject ent : payorgent) {
					String agentpayorgName = ent.getString("agentpayorg.name");
					if (SWCStringUtils.isEmpty(agentpayorgName)) {
						noNameRow.add(ent.getInt("seq"));
					}
					if (ent.getBoolean("isdefault")) {
						defaultNum++;
					}
				}
				if (!noNameRow.isEmpty()) {
					String format = ResManager.loadKDString("请填写“付款人信息”第%s行“付款人名称”",
							"PaySubjectSaveValidator_1", "swc-hsbs-opplugin", new Object[0]);
					String content = String.format(format, PaySubjectHelper.getErrorRowStr(noNameRow));
					this.addFatalErrorMessage(entity, content);

				}
				// Zero defaults and more than one default both fail; for example, two rows marked
				// default give defaultNum 2.
				if (defaultNum != 1) {
					String notOnePayOrg = ResManager.loadKDString("请设置一个默认的付款人", "PaySubjectSaveValidator_2",
							"swc-hsbs-opplugin", new Object[0]);
					this.addFatalErrorMessage(entity, notOnePayOrg);
				}
			} else {
				RefObject<String> rfObj = new RefObject();
				// When the isSave variable exists, tryGetVariableValue returns true and a
				// non-Kingdee subject may keep its payer rows.
				if (payorgent != null && !payorgent.isEmpty() && !getOption().tryGetVariableValue("isSave", rfObj)) {
					String notAgencyPay = ResManager.loadKDString("支付主体存在付款人信息，不可直接引入未对接金蝶云苍穹系统数据。",
							"PaySubjectSaveValidator_4", "swc-hsbs-opplugin", new Object[0]);
					this.addFatalErrorMessage(entity, notAgencyPay);
					continue;
				}
			}
		}
	}

}
