/*
 * Save operation plugin for pay-calculation frequency records (entity hsbs_calfrequency). It asks
 * for name, enable, type and country to be loaded and registers CalFrequencyValidator. Just before
 * the save transaction, it fills in a number for each record saved without one. A number is the
 * country number, the type code and a three-digit counter. The counter starts above the stored
 * count of rows with the same country and type, and it skips any number that is already stored or
 * already held in the same batch, so two new records in one save never get the same number.
 */
package kd.swc.hsbs.opplugin.web.basedata.cal;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.basedata.cal.CalFrequencyValidator;

/**
 * @Description 薪资核算周期的保存op
 */
public class CalFrequencySaveOp extends SWCDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds these fields to the set loaded for the operation, so the validator and the
        // numbering step below can read them.
        List<String> fieldKeys = e.getFieldKeys();
        // 简单字段
        fieldKeys.add("name");
        fieldKeys.add("enable");
        fieldKeys.add("type");
        fieldKeys.add("country");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CalFrequencyValidator());
    }

    /**
     * 服务端自动设置fnumber(countrynumber_typecode_num)
     * 说明：最后的num是相同国家相同类型的核算周期的个数加一，该编码已被使用时继续加一
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        String operationKey = e.getOperationKey();
        // Only the save operation numbers records; any other operation key passes through
        // unchanged.
        if (SWCStringUtils.equals("save", operationKey)) {
            SWCDataServiceHelper calFrequencyServiceHelper = new SWCDataServiceHelper("hsbs_calfrequency");
            // Numbers already held by records of this batch, entered or generated.
            Set<String> batchNumbers = Arrays.stream(e.getDataEntities())
                .map(calFrequency -> calFrequency.getString("number")).collect(Collectors.toSet());
            for (DynamicObject calFrequency : e.getDataEntities()) {
                // Records that already carry a number keep it, and their numbers are already in
                // batchNumbers, so generated numbers avoid them.
                if (SWCStringUtils.isEmpty(calFrequency.getString("number"))) {
                    String type = calFrequency.getString("type");
                    // The filter matches stored records with the same country id and type. The
                    // count is only a starting point, and the loop below moves past any number
                    // already in use.
                    QFilter countryFilter = new QFilter("country", "=",
                        calFrequency.getLong("country.id"));
                    QFilter typeFilter = new QFilter("type", "=", type);
                    countryFilter.and(typeFilter);
                    // 查询数据库中数量
                    int count = calFrequencyServiceHelper.count(countryFilter.toArray());
                    // 根据保存内容填充编码
                    String countryNumber = calFrequency.getString("country.number");
                    if (null == countryNumber) {
                        // 没选国家
                        countryNumber = "000";
                    }
                    // type must be a CalFrequencyEnum constant name, or valueOf throws. Example:
                    // country "CN", type code "M" and two existing rows give "CN_M_003", or the
                    // next free number when "CN_M_003" is stored or taken in this batch.
                    String number;
                    // The counter is pre-incremented on each pass, so the first candidate is count
                    // plus one and each clash tries the next value. %03d pads to three digits but
                    // sets no upper limit, so 1000 and above just get wider.
                    do {
                        number = countryNumber + "_" + CalFrequencyEnum.valueOf(type).getCode() + "_" + String.format("%03d", ++count);
                    } while (batchNumbers.contains(number)
                        || calFrequencyServiceHelper.isExists(new QFilter("number", "=", number).toArray()));
                    // Recorded so that later records in the same batch with the same country and
                    // type skip this number.
                    batchNumbers.add(number);
                    calFrequency.set("number", number);
                }
            }
        }

    }

}
