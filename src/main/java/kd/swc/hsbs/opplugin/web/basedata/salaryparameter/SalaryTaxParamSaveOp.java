/*
 * Save operation plugin for the tax section of a salary-calculation parameter scheme. On save,
 * when the option carries an "id" variable, it loads the stored parameter map for that scheme. It
 * sets enableTaxCal from the first entity, adds taxCalModel only when tax calculation is enabled,
 * and writes the map back.
 */
package kd.swc.hsbs.opplugin.web.basedata.salaryparameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

/**
 * @Description 薪酬核算参数：个税核算参数保存
 *
 */
public class SalaryTaxParamSaveOp extends SWCDataBaseOp {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey();
		if ("save".equals(operationKey)) {
			// 1.获取OpertaionOption对象
			OperateOption option = this.getOption();
			// 2.获取传入的方案id
			RefObject<String> id = new RefObject<String>();
			// Without the id variable, the save continues with nothing written to the parameter
			// store.
			if(option.tryGetVariableValue("id", id)){
				Long nodeId = Long.parseLong(id.getValue());
				// 3.保存个税参数区里的参数配置
				Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(nodeId);
				if (paramMap == null){
					paramMap = new HashMap<>(16);
				}

				DynamicObject dynamicObject = e.getDataEntities()[0];
				boolean enableTaxCal = dynamicObject.getBoolean("enabletaxcal");
				String taxCalModel = dynamicObject.getString("taxcalmodel");

				paramMap.put("enableTaxCal", enableTaxCal);
				// When tax calculation is disabled, any earlier taxCalModel already in the stored
				// map is left as is, not removed.
				if (enableTaxCal){
					paramMap.put("taxCalModel", taxCalModel);
				}
                SWCSalaryParameterServiceHelper.setSalaryParam(nodeId, paramMap);
			}
		}
	}

}
