/*
 * Save operation plugin for the salary-slip section of a salary-calculation parameter scheme. On
 * save it loads the stored parameter map for the scheme id passed in the option variable "id". It
 * sets the encryption level from the first entity, deletes the stored secret key when that level
 * is "0", and writes the map back. It then asks the hspp service to clear slip data. If that
 * returns "fail" the operation is cancelled; otherwise slip records with status 1 are flagged as
 * cancelled in the app cache, and the slip and calculation tables are updated by SQL.
 */
package kd.swc.hsbs.opplugin.web.basedata.salaryparameter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.encrypt.MultiEncryptHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

/**
 * @Description 薪资核算参数：工资条参数保存
 *
 */
public class SalarySlipParameterSaveOp  extends SWCDataBaseOp {
	
	private static final String FAIL = "fail";
	private static final String NORMAL = "0";

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey();
		if ("save".equals(operationKey)) {
			// 1.获取OpertaionOption对象
			OperateOption option = this.getOption();
			// 2.获取传入的方案id
			Long nodeId = Long.parseLong(option.getVariableValue("id"));
			// 3.保存工资条参数区里的参数配置
			Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(nodeId);
			// Starting from the stored map keeps keys written elsewhere, such as by the tax
			// parameter save; a scheme with nothing stored yet starts from an empty map.
			if (paramMap == null){
				paramMap = new HashMap<>(16);
			}

			DynamicObject dynamicObject = e.getDataEntities()[0];
			String encryptLevel = dynamicObject.getString("encryptlevelgroup");
			paramMap.put("encryptlevel", encryptLevel);
			// Only level "0" removes the key; any other level leaves a stored key in place.
			if (NORMAL.equals(encryptLevel)){
				clearSecretKey();
			}
            SWCSalaryParameterServiceHelper.setSalaryParam(nodeId, paramMap);
			deleteHSPPSalarySlipData(e);
		}
	}

	/**
	 * Deletes one hsas_secretkey row found with no filter, then clears MultiEncryptHelper's key
	 * map so cached keys are not reused. When no row is stored, nothing is cleared.
	 */
	private void clearSecretKey() {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_secretkey");
		DynamicObject dynamicObject = helper.queryOne("secretkey,modifytime", new QFilter[0]);
		if (dynamicObject != null){
			helper.deleteOne(dynamicObject);
            MultiEncryptHelper.clearSecretKeyMap();
		}
	}

	/**
	 * 清除hspp的工资条数据并撤回已发放的工资条
	 * @param e 操作事件参数，清除失败时取消操作
	 */
	private void deleteHSPPSalarySlipData(BeginOperationTransactionArgs e) {
		// 调用hspp服务清除工资条数据
		String resultString = (String)SWCMServiceUtils.invokeSWCService("hspp",
				"IHSPPService",
				"clearSalaryByFieldParam", new Object[0]);
		// On "fail" the save is cancelled, and neither the cache flags nor the SQL updates run;
		// any other result continues.
		if (resultString.equals(FAIL)) {
			e.setCancelOperation(true);
			return;
		} else {
			// 标记发薪状态为1的工资条记录为已撤回（缓存）
			setReleaseCancel();
		}

		// 已发放（1）的工资条状态改为4
		String updateSalarySlipSql = "update T_HSAS_SALARYSLIP set FISSEND = 4 , FMODIFYTIME = ? where FISSEND = 1;";
		// Runs after the cache flags are set, in the same begin-transaction step, with the current
		// time bound to the single placeholder.
		SWCDbUtil.update(SWCConstants.SWC_ROUETE, updateSalarySlipSql, new Object[] {new Date()});

		// 撤回核算结果
		String updateCalTableSql = "update T_HSAS_CALTABLE set FSALARYSTATUS = '5' where FSALARYSTATUS = '4'";
		// The statement takes no parameters, so an empty array is passed.
		SWCDbUtil.update(SWCConstants.SWC_ROUETE, updateCalTableSql, new Object[] {});
	}

	/**
	 * Each hsas_calsalarysliprecord row with salarystatus "1" gets an isCancel_<id> entry set to
	 * true in an app cache named SWC_CAL_SALARY_<id>. For example, record 42 writes isCancel_42
	 * into cache SWC_CAL_SALARY_42.
	 */
	private void setReleaseCancel() {
		SWCDataServiceHelper calRecordHelper = new SWCDataServiceHelper("hsas_calsalarysliprecord");
		QFilter filter = new QFilter("salarystatus", "=", "1");
		DynamicObject[] dyobjs = calRecordHelper.query("id", new QFilter[] {filter});
		for (DynamicObject dynamicObject : dyobjs) {
		    Long recordId = dynamicObject.getLong("id");
		    ISWCAppCache appCache = SWCAppCache.get(String.format("SWC_CAL_SALARY_%s", recordId));
		    appCache.put(String.format("isCancel_%s", recordId), true);
		}
	}

}
