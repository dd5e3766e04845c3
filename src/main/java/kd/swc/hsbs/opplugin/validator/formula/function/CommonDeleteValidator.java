/*
 * Blocks deletion of items that calculation formulas still reference. A shared cache maps each
 * record's "uniquecode" to the ids of the formulas that use it. A first pass over the batch
 * gathers every referencing formula id. One query then loads those formulas' names into an
 * id-to-name map. A second pass adds an error naming the referencing formulas to each entity that
 * has references.
 */
package kd.swc.hsbs.opplugin.validator.formula.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.formula.utils.FormulaCacheUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 公共项目定义删除校验器
 *
 */
public class CommonDeleteValidator extends SWCDataBaseValidator {

	@Override
	public void validate() {
		super.validate();
		String operateKey = this.getOperateKey();
		if ("delete".equals(operateKey)) {
			ExtendedDataEntity[] dataEntities = this.getDataEntities();
			// The cache is keyed by uniquecode, and each value is a list of formula ids held as
			// strings.
			Map<String,List<String>> funcCacheMap =  FormulaCacheUtils.getItemOrFuncCacheMap();
			DynamicObject data = null;
			List<String> formulaIdList = null;
			// Maps uniquecode to formula ids for only the entities that have references; the
			// second pass reads it back.
			Map<String,List<String>> errorMap = new HashMap<>(dataEntities.length);
			List<String> allIdList = new ArrayList<>();
			for (ExtendedDataEntity dataEntity : dataEntities) {
				data = dataEntity.getDataEntity();
				formulaIdList = funcCacheMap.get(data.getString("uniquecode"));
				if (formulaIdList != null) {
					errorMap.put(data.getString("uniquecode"), formulaIdList);
					allIdList.addAll(formulaIdList);
				}
			}
			// 查询计算公式名成
			SWCDataServiceHelper formulaHelper = new SWCDataServiceHelper("hsas_formulabase");
			String fields = "id,name";
			// A single "in" query covers the ids of every entity in the batch, so there is no
			// per-entity lookup.
			QFilter idCondition = new QFilter("id", "in", allIdList);
			DynamicObject[] formulaList = formulaHelper.query(fields, new QFilter[] {idCondition});
			Map<String, String> formulaMap = new HashMap<>(formulaList.length);
			for (DynamicObject obj : formulaList) {
				// Primary keys are turned into strings so they match the string ids held in the
				// cache lists.
				formulaMap.put(String.valueOf(obj.getPkValue()), obj.getString("name"));
			}
			String errorMsg = null;
			for (ExtendedDataEntity dataEntity : dataEntities) {
				data = dataEntity.getDataEntity();
				formulaIdList = errorMap.get(data.getString("uniquecode"));
				if (formulaIdList != null) {
					errorMsg = ResManager.loadKDString("存在引用不能被删除，[计算公式]的[%s]引用了此资料数据",
							"FuncDefineDeleteValidator_0",
							"swc-hsbs-opplugin", new Object[0]);
					// Uses addErrorMessage rather than the fatal variant; the message lists the
					// names of the referencing formulas.
					this.addErrorMessage(dataEntity, String.format(errorMsg, getErrorMsg(formulaIdList, formulaMap)));
				}
			}
		}
	}

	private String getErrorMsg(List<String> formulaIdList, Map<String,String> formulaMap){
		StringBuilder formulaNames = new StringBuilder();
		for (String id : formulaIdList) {
			formulaNames.append(formulaMap.get(id)).append(',');
		}
		// Drops the trailing comma, so ids "1","2" with names X and Y yield "X,Y". An id missing
		// from the query result appears as "null".
		return formulaNames.substring(0, formulaNames.length()-1);
	}

}
