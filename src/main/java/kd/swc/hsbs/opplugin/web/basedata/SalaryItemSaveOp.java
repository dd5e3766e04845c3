/*
 * Save hook for salary items that acts at three points. Field preparation loads the keys the later
 * steps read or write, and SalaryItemSaveValidator checks the entities. Before the transaction,
 * items that already have an id are reloaded from hsbs_salaryitem, and stored values overwrite the
 * submitted ones: the data-format fields for rows whose enable is "1" or "0", and country and area
 * type for any stored row. At transaction start, for save and submit only, it fills sysinsname
 * from the second-level category, clears proratesummarytype for most data types and writes
 * uniquecode from the number.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.basedata.SalaryItemSaveValidator;

/**
 * @description 保存薪酬项目
 */
public class SalaryItemSaveOp extends SWCDataBaseOp {
    /**
     * Key of the referenced tag object whose second-level category picks the sysinsname prefix.
     */
    private static final String FIELD_STRUINSTAG = "struinstag";
    private static final String FIELD_STRUINSCATEGORYL2ID = "struinscategoryl2.id";
    private static final String FIELD_SYSINSNAME = "sysinsname";

    /**
     * Data-format fields copied back from the stored row onto existing items, so the submitted
     * values for these fields are discarded.
     */
    private static final String[] mainFields = new String[]{"datatype", "datalength", "dataprecision",
            "dataround"};

    /**
     * Fields restored by filterCountryUpdate; unlike mainFields, they are restored whatever the
     * stored enable value is.
     */
    private static final String[] areatypeFields = new String[]{"country", "areatype"};

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the keys that the later hooks read or write onto each entity.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add(FIELD_SYSINSNAME);
        fieldKeys.add("uniquecode");
        fieldKeys.add("datatype");
        fieldKeys.add("dataprecision");
        fieldKeys.add("dataround");
        fieldKeys.add("datalength");
        fieldKeys.add("proratesummarytype");
        fieldKeys.add("country.id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 薪酬项目保存校验
        e.addValidator(new SalaryItemSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dynamicObjects = e.getDataEntities();

        // Collects the ids of items that are already stored; entities with id 0 are skipped and
        // keep all their submitted values.
        Set<Long> ids = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = dynamicObject.getLong("id");
            if (id != 0) {
                ids.add(id);
            }
        }

        // With no stored ids, nothing is queried and no field is restored.
        if (!ids.isEmpty()) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
            QFilter filter = new QFilter("id", "in", ids);
            Set<String> enableSet = new HashSet<>();
            enableSet.add("1");
            enableSet.add("0");

            // Only stored rows whose enable is "1" or "0" are fetched, so an item stored with any
            // other enable value keeps its submitted data-format fields.
            filter.and("enable", "in", enableSet);

            DynamicObject[] dataStorageColl = helper.query(
                    "id,datatype,datalength,dataprecision,dataround,enable,country,areatype",
                    new QFilter[]{filter});
            // Indexes the stored rows by id so that each incoming entity is matched with a single
            // lookup.
            Map<Long, DynamicObject> dataStorageMap = new HashMap<>(dataStorageColl.length);
            for (DynamicObject dataStorage : dataStorageColl) {
                long id = dataStorage.getLong("id");
                dataStorageMap.put(id, dataStorage);
            }
            for (DynamicObject dynamicObject : dynamicObjects) {
                long id = dynamicObject.getLong("id");
                // Example: item 7 is submitted with datalength changed from 10 to 20; if stored
                // row 7 has enable "1", datalength is set back to 10.
                if (id != 0 && dataStorageMap.get(id) != null) {
                    DynamicObject dataStorage = dataStorageMap.get(id);
                    for (String field : mainFields) {
                        dynamicObject.set(field, dataStorage.get(field));
                    }
                }
            }
            // 恢复区域类型和地区字段的原值
            filterCountryUpdate(ids, dynamicObjects);
        }

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // Any operation key other than save or submit leaves the entities unchanged here.
        if ("save".equals(operationKey) || "submit".equals(operationKey)) {
            DynamicObject[] dynamicObjects = e.getDataEntities();
            for (DynamicObject dynamicObject : dynamicObjects) {
                DynamicObject struinstagObj = dynamicObject.getDynamicObject(FIELD_STRUINSTAG);
                long struinscategoryl2Id = struinstagObj.getLong(FIELD_STRUINSCATEGORYL2ID);
                // 按二级分类设置系统内置名称前缀
                if (struinscategoryl2Id == 6010L) {
                    // Example: category id 6010 and name "Base" give sysinsname "EI_Base"; an id
                    // outside the four listed leaves sysinsname as it was.
                    dynamicObject.set(FIELD_SYSINSNAME, "EI_" + dynamicObject.getString("name"));
                } else if (struinscategoryl2Id == 6020L) {
                    dynamicObject.set(FIELD_SYSINSNAME, "ED_" + dynamicObject.getString("name"));
                } else if (struinscategoryl2Id == 6030L) {
                    dynamicObject.set(FIELD_SYSINSNAME, "EE_" + dynamicObject.getString("name"));
                } else if (struinscategoryl2Id == 6040L) {
                    dynamicObject.set(FIELD_SYSINSNAME, "SI_" + dynamicObject.getString("name"));
                }

                long dataTypeId = dynamicObject.getLong("datatype.id");
                // proratesummarytype is kept only for data type ids 1020 and 1010; for every other
                // id it is cleared to null.
                if (!(1020L == dataTypeId || 1010L == dataTypeId)) {
                    dynamicObject.set("proratesummarytype", null);
                }
                // 编号加前缀保存到uniquecode字段
                String number = dynamicObject.getString("number");
                // Example: number "A01" is stored as uniquecode "SL_A01"; the code is rebuilt on
                // each save or submit, so it follows changes to the number.
                String uniqueCode = "SL_" + number;
                dynamicObject.set("uniquecode", uniqueCode);
            }

        }
    }

    /**
     * 改变国家值时,区域类型和地区的值不变
     */
    private void filterCountryUpdate(Set<Long> ids, DynamicObject[] dynamicObjects) {
        // Queries the stored rows for all the given ids without the enable filter used earlier, so
        // country and areatype are restored for every stored item.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter filter = new QFilter("id", "in", ids);
        DynamicObject[] dataStorageColl = helper.query("country,areatype",
                new QFilter[]{filter});
        Map<Long, DynamicObject> dataStorageMap = new HashMap<>(dataStorageColl.length);
        for (DynamicObject dataStorage : dataStorageColl) {
            long id = dataStorage.getLong("id");
            dataStorageMap.put(id, dataStorage);
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            long id = dynamicObject.getLong("id");
            // Entities with id 0, or with no stored row, keep the country and areatype they were
            // submitted with.
            if (id != 0 && dataStorageMap.get(id) != null) {
                DynamicObject dataStorage = dataStorageMap.get(id);
                for (String field : areatypeFields) {
                    dynamicObject.set(field, dataStorage.get(field));
                }
            }
        }
    }

}
