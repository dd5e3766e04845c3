/*
 * Rejects mail-sender records whose email address is filled in but fails the shared email format
 * check; an empty address is allowed.
 */
package kd.swc.hsbs.opplugin.validator.basedata.mailsender;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCFormatUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

public class MailSenderSaveValidator extends SWCDataBaseValidator {

	/**
	 * Each entity is checked on its own, so a bad address flags only its own record.
	 */
	@Override
	public void validate() {
		ExtendedDataEntity[] extendedDataEntities = getDataEntities();
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			validateEmail(extendedDataEntity, dataEntity);
		}
	}

	/**
	 * 校验邮箱格式
	 */
	private void validateEmail(ExtendedDataEntity extendedDataEntity, DynamicObject dataEntity) {
		String email = dataEntity.getString("emailaddress");
		// The address is optional: only a non-empty value is format-checked.
		if (!SWCStringUtils.isEmpty(email)) {
			boolean isSuccess = SWCFormatUtils.checkEmail(email);
			if (!isSuccess) {
				this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("邮箱格式不正确",
						"MailSenderSaveValidator_1", "swc-hsbs-opplugin", new Object[0]));
			}
		}

	}
}
