/*
 * Checks a custom function's definition on save. For each entity, the body text is checked line by
 * line. The first line must be a header whose return type, name and parameter types match the
 * form's header fields and parameter entries. The later lines must avoid certain keywords, contain
 * a return and end with "}". The text is then compiled through DynamicCreateFuncClass. A separate
 * check rejects edits to a stored function whose uniquecode any formula still references.
 */
package kd.swc.hsbs.opplugin.validator.formula.function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.business.formula.utils.FormulaCacheUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.business.formula.DynamicCreateFuncClass;
import kd.swc.hsbs.common.util.StringCheckUtils;

/**
 * 自定义函数定义新增/修改校验器
 *
 */
public class FuncDefineSaveValidator extends SWCDataBaseValidator {

	@Override
	public void validate() {
		super.validate();
		String operateKey = this.getOperateKey();
		if ("save".equals(operateKey)) {
			ExtendedDataEntity[] dataEntities = this.getDataEntities();
			// The map is shared across the batch; checkFuncExp fills it with each name that passes
			// the character checks.
			Map<String, ExtendedDataEntity> nameMap = new HashMap<>();
			for (ExtendedDataEntity dataEntity : dataEntities) {
				this.checkFuncExp(dataEntity, nameMap);
				this.checkFuncIsUsed(dataEntity);
			}
		}
	}

	private void checkFuncIsUsed(ExtendedDataEntity dataEntity) {
		DynamicObject func = dataEntity.getDataEntity();
		long id = (long)func.getPkValue();
		// A primary key of 0 marks a record not yet stored, so there is nothing that formulas
		// could reference.
		if (id == 0) {
			return;
		}
		SWCDataServiceHelper funcHelper = new SWCDataServiceHelper("hsbs_funcdefine");
		// Reads the uniquecode as stored in the database, not the edited one, so changing the code
		// on the form does not bypass the reference check.
		DynamicObject oldFunc = funcHelper.queryOne("id,uniquecode", id);
		if (oldFunc == null) {
			return;
		}
		Map<String,List<String>> funcCacheMap =  FormulaCacheUtils.getItemOrFuncCacheMap();
		List<String> formulaBaseIdList = funcCacheMap.get(oldFunc.getString("uniquecode"));
		if (formulaBaseIdList != null && formulaBaseIdList.size() > 0) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数已被计算公式引用，无法修改，如需要更新函数，请另外新建函数然后修改计算公式引用新的函数", "FuncDefineSaveValidator_17",
							"swc-hsbs-opplugin", new Object[0]));
			return;
		}
	}

	private void checkFuncExp(ExtendedDataEntity dataEntity, Map<String, ExtendedDataEntity> nameMap) {
		DynamicObject data = dataEntity.getDataEntity();
		DynamicObjectCollection entryList = data.getDynamicObjectCollection("entryentity");
		String name = data.getString("name");
		// 名称中不能含有特殊字符和空格
		if (StringCheckUtils.isContainSpecialChar(name)) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("名称不能包含特殊字符、空格",
							"FuncDefineSaveValidator_8", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		String define = data.getString("define");
		if (!StringCheckUtils.isEnglishChar(define)) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数定义只能维护英文字符",
							"FuncDefineSaveValidator_11", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		String funcExp = data.getString("funcexp");
		// The name is recorded only after the name and define checks pass. An empty body still
		// records it.
		nameMap.put(name, dataEntity);
		if (SWCStringUtils.isEmpty(funcExp)) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体不能为空",
							"FuncDefineSaveValidator_0", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		String[] expArray = funcExp.split("\n");
		boolean isHasReturn = false;
		for (int i = 0; i < expArray.length; i++) {
			if (!SWCStringUtils.isEmpty(expArray[i])) {
				// The header check applies only to index 0. If the first line is blank, the header
				// is not checked.
				if (i == 0) {
					// checkFuncHead reports errors but does not stop this loop, so one entity can
					// collect a header error and body errors together.
					checkFuncHead(dataEntity, expArray[i], entryList);
				} else {
					// This is plain substring matching, so any line containing "deleted" or
					// "querySum" is rejected as well.
					if (expArray[i].contains("query") ||
							expArray[i].contains("drop") ||
							expArray[i].contains("delete")) {
						this.addErrorMessage(dataEntity,
								ResManager.loadKDString("函数体不能维护query、drop和delete等关键字",
										"FuncDefineSaveValidator_1", "swc-hsbs-opplugin", new Object[0]));
						return;
					}
					if (expArray[i].contains("public")) {
						this.addErrorMessage(dataEntity,
								ResManager.loadKDString("函数体只能存在一个函数",
										"FuncDefineSaveValidator_15", "swc-hsbs-opplugin", new Object[0]));
						return;
					}
					if (expArray[i].contains("return")) {
						isHasReturn = true;
					}
					// The closing-brace test applies only when the last split line is non-blank,
					// because blank lines skip this whole branch.
					if (i == expArray.length-1) {
						if (!expArray[i].endsWith("}")) {
							this.addErrorMessage(dataEntity,
									ResManager.loadKDString("函数体维护错误，没有以}结尾",
											"FuncDefineSaveValidator_16", "swc-hsbs-opplugin", new Object[0]));
							return;
						}
					}
				}
			}
		}
		if (!isHasReturn) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体内缺少返回值",
							"FuncDefineSaveValidator_14", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		try {
			// Compilation failures become error messages, so syntax the line checks miss is still
			// caught.
			DynamicCreateFuncClass.createFuncClass(funcExp);
		} catch (Exception e) {
			this.addErrorMessage(dataEntity, e.getMessage());
		}
	}

	/**
	 * 单头校验
	 */
	private void checkFuncHead(ExtendedDataEntity dataEntity, String firstLine, DynamicObjectCollection entryList) {
		if (!firstLine.startsWith("public")) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体没有以public开始",
					"FuncDefineSaveValidator_2", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		if (firstLine.indexOf('(') < 0 || firstLine.indexOf(')') < 0) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体第一行缺少括号",
					"FuncDefineSaveValidator_12", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		// Skips the six characters of "public". For example, "public BigDecimal add(BigDecimal a)"
		// gives "BigDecimal add", which splits to the return type and the name.
		String head = firstLine.substring(6, firstLine.indexOf('(')).trim();
		String[] headArray = head.split(" ");
		// Extra modifiers such as "static", or a double space that yields an empty token, make the
		// count differ from 2.
		if (headArray.length != 2) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体不正确",
					"FuncDefineSaveValidator_3", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		DynamicObject data = dataEntity.getDataEntity();
		String funcDefine = data.getString("define");
		String funcDataType = data.getString("funcdatatype");
		if (!SWCStringUtils.equals(funcDataType, headArray[0].trim())) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体中返回值类型与单据头中维护的不一致",
					"FuncDefineSaveValidator_4", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		if (!SWCStringUtils.equals(funcDefine.trim(), headArray[1].trim())) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体中函数定义名与单据头中维护的不一致",
					"FuncDefineSaveValidator_5", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		checkParam(dataEntity, entryList, firstLine);
	}

	private void checkParam(ExtendedDataEntity dataEntity, DynamicObjectCollection entryList, String firstLine) {
		// The parameter text is taken between the first "(" and the first ")".
		String param = firstLine.substring(firstLine.indexOf('(')+1, firstLine.indexOf(')'));
		if (param.length() == 0 && entryList.size() == 0) {
			return;
		}
		// "".split(",") yields one empty element. So an empty parameter list with one entry row
		// passes the count test, then fails as "1st parameter incorrect" because getParamType
		// returns null for it.
		String[] paramArray = param.split(",");
		if (paramArray.length != entryList.size()) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("函数体中参数个数与参数列表中的不一致",
					"FuncDefineSaveValidator_6", "swc-hsbs-opplugin", new Object[0]));
			return;
		}
		String paramDataType = null;
		int seq = 0;
		String paramType = null;
		// Entry rows are matched to header parameters by position, using seq as the shared index.
		for (DynamicObject paramData : entryList) {
			paramDataType = paramData.getString("paramdatatype");
			paramType = getParamType(paramArray[seq].trim());
			if (paramType == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("函数体中第%s个参数维护不正确",
						"FuncDefineSaveValidator_13", "swc-hsbs-opplugin", new Object[0]), seq+1));
				return;
			}
			if (!SWCStringUtils.equals(paramDataType, paramType)) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("函数体中第%s个参数类型与参数列表中的不一致",
						"FuncDefineSaveValidator_7", "swc-hsbs-opplugin", new Object[0]), seq+1));
				return;
			}
			seq++;
		}
	}

	/**
	 * Returns the type token of a "Type name" pair, for example "BigDecimal" from "BigDecimal a".
	 * It returns null for a blank parameter or one that does not split into exactly two tokens.
	 */
	private String getParamType(String param) {
		if (SWCStringUtils.isEmpty(param)) {
			return null;
		}
		String[] array = param.trim().split(" ");
		if (array.length != 2) {
			return null;
		}
		return array[0].trim();
	}

}
