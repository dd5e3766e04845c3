/*
 * Validates the payer rows of payment subjects integrated with the Kingdee cash system on save and
 * audit. Each payer organization must be in the list returned by
 * PaySubjectHelper.getFiReceiveOrgList, and none may appear twice. Violations are reported as
 * fatal errors on the entity. The whole check is skipped when the operation option carries an
 * isSave variable.
 */
package kd.swc.hsbs.opplugin.validator.basedata.paysubject;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.basedata.paysubject.PaySubjectHelper;
import kd.swc.hsbs.common.enums.CashIntergrationEnum;

public class PaySubjectPayOrgValidator extends SWCDataBaseValidator {

	private static final String CASHINTERGRATION = "cashintergration";

	@Override
	public void validate() {
		RefObject<String> rfObj = new RefObject();
		// tryGetVariableValue returns true when the isSave variable exists, so those calls skip
		// every check below.
		if (!getOption().tryGetVariableValue("isSave", rfObj)) {
			String opKey = this.getOperateKey();
			if (SWCStringUtils.equals(opKey, "save")
					|| SWCStringUtils.equals(opKey, "audit")) {
				ExtendedDataEntity[] entities = this.getDataEntities();
				// The organization list is loaded once before the loop and shared by all entities.
				List<Long> fiOrgList = PaySubjectHelper.getFiReceiveOrgList();
				Set<String> containsName = null;
				DynamicObjectCollection payorgent = null;
				for (ExtendedDataEntity entity : entities) {
					DynamicObject paysubjectObj = entity.getDataEntity();
					String cashintergration = paysubjectObj.getString(CASHINTERGRATION);
					// The integration code is matched as a case-insensitive substring, so a value
					// containing the Kingdee code anywhere counts; a null value does not.
					boolean isKingdee = cashintergration != null && SWCStringUtils
							.indexOfIgnoreCase(cashintergration, CashIntergrationEnum.KINGDEE.getCode()) >= 0;

					if (isKingdee) {
						containsName = new HashSet<>(16);
						payorgent = paysubjectObj.getDynamicObjectCollection("payorgent");
						int entSize = payorgent.size();
						Set<Long> payerIdSet = Sets.newHashSetWithExpectedSize(entSize);
						boolean hasNotFiOrg = false;
						for (DynamicObject payOrg : payorgent) {
							long agentpayorgId = payOrg.getLong("agentpayorg.id");
							// Only listed organizations are tracked for duplicates. The second and
							// later rows with an id add its name, and the set keeps each name only
							// once.
							if (fiOrgList.contains(agentpayorgId)) {
								if (payerIdSet.contains(agentpayorgId)) {
									containsName.add(payOrg.getString("agentpayorg.name"));
								}
								payerIdSet.add(agentpayorgId);
							} else {
								hasNotFiOrg = true;
							}
						}
						// Names are joined in set iteration order, each in Chinese quotes and
						// separated by 、; for example, names A and B give “A”、“B”.
						if (!containsName.isEmpty()) {
							StringBuilder sb = new StringBuilder();
							int i = 0;
							for (String name : containsName) {
								sb.append('“');
								sb.append(name);
								sb.append('”');
								i++;
								if (i < containsName.size()) {
									sb.append('、');
								}
							}
							String format = ResManager.loadKDString("存在相同的付款人名称%s", "PaySubjectPayOrgValidator_2",
									"swc-hsbs-opplugin", new Object[0]);
							String errMsg = String.format(format, sb.toString());
							this.addFatalErrorMessage(entity, errMsg);
						}
						// The duplicate error and the invalid-organization error can both be added
						// to the same entity.
						if (hasNotFiOrg) {
							String content = ResManager.loadKDString("请输入正确的付款人名称",
									"PaySubjectPayOrgValidator_1", "swc-hsbs-opplugin", new Object[0]);
							this.addFatalErrorMessage(entity, content);
						}
					}

				}
			}
		}

	}

}
