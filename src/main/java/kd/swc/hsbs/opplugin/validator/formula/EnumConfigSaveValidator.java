/*
 * Checks the enum entries of a form on save or submit. For each data entity it walks the
 * "entryentity" rows in order and keeps two lists, one of values already seen and one of display
 * names already seen. The first empty table or first repeated value or name adds a fatal error and
 * stops checking that entity.
 */
package kd.swc.hsbs.opplugin.validator.formula;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 枚举分录校验
 *
 */
public class EnumConfigSaveValidator extends SWCDataBaseValidator {

	@Override
	public void validate() {
		super.validate();
		// Other operations pass through without any entry check.
		String operateKey = this.getOperateKey();
		if ("save".equals(operateKey) || "submit".equals(operateKey)) {
			ExtendedDataEntity[] dataEntities = this.getDataEntities();
			for (ExtendedDataEntity dataEntity : dataEntities) {
				enumSaveValidator(dataEntity);
			}
		}
	}

	private void enumSaveValidator(ExtendedDataEntity dataEntity) {
		List<String> enumValueList = new ArrayList<>();
		List<String> enumNameList = new ArrayList<>();
		DynamicObject data = dataEntity.getDataEntity();
		DynamicObjectCollection entryList = data.getDynamicObjectCollection("entryentity");
		// An entity with no enum rows is rejected before the duplicate checks run.
		if (ObjectUtils.isEmpty(entryList)) {
			this.addFatalErrorMessage(dataEntity,
					ResManager.loadKDString("枚举分录不能为空", "EnumConfigSaveValidator_2", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		for (DynamicObject dynamicObject : entryList) {
			String enumvalue = dynamicObject.getString("enumvalue");
			String enumname = dynamicObject.getString("enumname");
			// The value is checked before the blank-name skip below, so rows without a display
			// name still take part in value uniqueness. For values "A", "B", "A", the third row
			// reports "A".
			if (checkEnumConfig(dataEntity, enumValueList, enumvalue)) {
				this.addFatalErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("值[%s]重复，请检查!", "EnumConfigSaveValidator_0", "swc-hsbs-opplugin", new Object[0]), enumvalue));
				// Returning reports only the first duplicate found in each entity.
				return;
			}
			// 名称为空时不做名称重复校验
			if (SWCStringUtils.isEmpty(enumname)) {
				continue;
			}
			if (checkEnumConfig(dataEntity, enumNameList, enumname)) {
				this.addFatalErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("显示名称[%s]重复，请检查!", "EnumConfigSaveValidator_1", "swc-hsbs-opplugin", new Object[0]), enumname));
				return;
			}
		}
	}

	/**
	 * Records the string on first sight and returns false; on a repeat it returns true and leaves
	 * the list unchanged. List.contains compares with equals, so two null values also count as a
	 * repeat.
	 */
	private boolean checkEnumConfig(ExtendedDataEntity dataEntity, List<String> enumValueList, String enumvalue) {
		if (!enumValueList.contains(enumvalue)) {
			enumValueList.add(enumvalue);
			return false;
		} else {
			return true;
		}
	}

}
