/*
 * Ensures that no two on-hold message configurations under the same creating organization use the
 * same message template. For each entity it runs an existence query against the stored
 * configurations and adds an error when a match is found.
 */
package kd.swc.hsbs.opplugin.validator.basedata.onholdmsgcfg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 停发消息配置 同一创建组织下消息模板唯一性校验
 *
 */
public class OnHoldMsgConfigValidator extends SWCDataBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] extendedDataEntities = getDataEntities();
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			DynamicObject msgTemplate = dataEntity.getDynamicObject("msgtemplate");
			DynamicObject createOrg = dataEntity.getDynamicObject("createorg");

			SWCDataServiceHelper msgCfgHelper = new SWCDataServiceHelper("hsbs_onholdmsgcfg");
			QFilter createOrgFilter = new QFilter("createorg.id", "=", createOrg.getPkValue());
			QFilter msgTemplateFilter = new QFilter("msgtemplate.id", "=", msgTemplate.getPkValue());
			// Excluding the record's own id lets an existing configuration be saved again without
			// matching itself.
			QFilter idFilter = new QFilter("id", "!=", dataEntity.getPkValue());

			// All three filters must hold together, so a match means another stored record has
			// this organization and this template.
			boolean isExist = msgCfgHelper.isExists(new QFilter[] { createOrgFilter, msgTemplateFilter, idFilter });
			if (isExist) {
				this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("创建业务单元下已存在此消息模板、推送渠道、推送类型",
						"OnHoldMsgConfigValidator_0", "swc-hsbs-opplugin", new Object[0]));
			}

		}
	}

}
