/*
 * Save operation plugin for the person settings of a salary-calculation parameter scheme. On save
 * it reads the scheme id from the option variable "id" and builds a parameter map from the first
 * data entity: the isallownewandimport flag and two person-setting maps. It writes that map with
 * setSalaryParam. Unlike the slip and tax plugins, it builds the map fresh rather than starting
 * from getSalaryParam. After the transaction ends, it calls
 * PersonDataSourceHelper.analyzeJsonToCache.
 */
package kd.swc.hsbs.opplugin.web.basedata.salaryparameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hsbp.business.datasource.person.PersonDataSourceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

/**
 * @Description 薪酬核算参数：人员参数保存
 *
 */
public class SalaryPersonParamSaveOp extends SWCDataBaseOp {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey();
		if ("save".equals(operationKey)) {
			// 1.获取OpertaionOption对象
			OperateOption option = this.getOption();
			// 2.获取传入的方案id
            long nodeId = Long.parseLong(option.getVariableValue("id"));
			// 3.保存人员参数
            Map<String, Object> paramMap = new HashMap<>(16);
			// Only the first entity is read; the save is expected to carry a single parameter
			// record.
			DynamicObject dynamicObject = e.getDataEntities()[0];
			paramMap.put("isallownewandimport", dynamicObject.getString("isallownewandimport"));

			paramMap.put("frontsystemperson", getPersonMap(dynamicObject, "frontsystemperson"));
			paramMap.put("salarynewperson", getPersonMap(dynamicObject, "salarynewperson"));

            SWCSalaryParameterServiceHelper.setSalaryParam(nodeId, paramMap);
		}
	}


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Runs once the transaction has ended, after the new parameters have been written.
        PersonDataSourceHelper.analyzeJsonToCache();
    }

    /**
     * Turns an entry collection into a map from the string at property index 4 of each row to the
     * boolean at index 2. Rows sharing a key keep the last row's value, and an empty collection
     * gives an empty map.
     */
    private Map getPersonMap(DynamicObject dynamicObject, String fieldKey) {
        DynamicObjectCollection personCollection = (DynamicObjectCollection) dynamicObject.get(fieldKey);
        // 构造人员map
        Map<String, Boolean> personMap = new HashMap<String, Boolean>(16);
        for (DynamicObject dy : personCollection) {
            personMap.put(dy.getString(4), dy.getBoolean(2));
        }
        return personMap;
    }

}
