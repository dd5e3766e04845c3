/*
 * Validates standard items on save and submit. Enabled calculation frequencies relevant to the
 * batch are loaded once into a map from frequency id to country id. For each entity, the name is
 * checked and the stored copy is loaded by id. validateCountryInfo and validateFixedItem then
 * compare the submitted values with that copy and the map. Errors are added to the entity rather
 * than thrown, and validateFixedItem may clear fixeditem on the object being saved.
 */
package kd.swc.hsbs.opplugin.validator.basedata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.hsbs.common.util.StringCheckUtils;

/**
 * 标准项目保存校验器
 */
public class StandardItemSaveValidator extends SWCDataBaseValidator {
    /**
     * Business type whose items carry no fixed item; for any other value fixeditem is required, a
     * type the message calls salary management.
     */
    private static final String BIZTYPE_2 = "2";

    @Override
    public void validate() {
        super.validate();

        // 仅操作为保存和提交下进行校验
        final String operateKey = this.getOperateKey();
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A switch on a String needs a non-null operation key; keys other than save and submit
        // reach default and do nothing.
        switch (operateKey) {
            case "save":
            case "submit":
                // One query covers the whole batch; the per-entity checks only read this map.
                Map<Long, Long> enabledCalFrequencyMap = getEnabledCalFrequencyMap(dataEntities);
                Map<String, ExtendedDataEntity> nameMap = new HashMap<>();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    validateData(dataEntity, nameMap);
                    // Queried once per entity; validateCountryInfo skips its no-change rule when
                    // this is null.
                    final DynamicObject dbObj = getStandardItemInfo(dataEntity);
                    validateCountryInfo(dataEntity, dbObj, enabledCalFrequencyMap);
                    validateFixedItem(dataEntity, dbObj);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Runs in three stages, each stopping at its first error. First, the stored area type and
     * country cannot change once either was set. Second, area type "1" needs a frequency whose
     * country id is 0 and no country. Third, any other area type needs a country and a matching
     * frequency.
     */
    private void validateCountryInfo(ExtendedDataEntity dataEntity, DynamicObject dbObj,
                                     Map<Long, Long> enabledCalFrequencyMap) {
        final DynamicObject dynamicObject = dataEntity.getDataEntity();
        String areatype = dynamicObject.getString("areatype");
        DynamicObject country = dynamicObject.getDynamicObject("country");

        long calFrequencyId = dynamicObject.getLong("calfrequency.id");
        Long calFrequencyCountryId = enabledCalFrequencyMap.get(calFrequencyId);

        // The lock applies only when the stored row already had an area type or a country; a
        // stored row with both empty may still be given values.
        if (dbObj != null && (!SWCStringUtils.isEmpty(dbObj.getString("areatype")) ||
                !SWCObjectUtils.isEmpty(dbObj.getDynamicObject("country"))) &&
                (!SWCStringUtils.equals(areatype, dbObj.getString("areatype")) ||
                        !SWCObjectUtils.equals(country, dbObj.getDynamicObject("country")))) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("不能修改国家“国家地区类型”、“国家地区”",
                    "StandardItemSaveValidator_5", "swc-hsbs-opplugin", new Object[0]));
            return;
        }

        if (SWCStringUtils.equals(areatype, "1")) {
            // A frequency id absent from the map, that is one not enabled or not loaded, gets the
            // same error as one tied to a country.
            if (calFrequencyCountryId == null || Long.compare(calFrequencyCountryId, 0L) != 0) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("只能使用与当前薪酬标准项目的国家地区类型和国家地区一致的频度",
                                "StandardItemSaveValidator_1", "swc-hsbs-opplugin", new Object[0]));
                return;
            }
            if (!SWCObjectUtils.isEmpty(country)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("国家地区类型为“通用”时不允许填写国家地区信息",
                        "StandardItemSaveValidator_6", "swc-hsbs-opplugin", new Object[0]));
            }

        } else {
            if (SWCObjectUtils.isEmpty(country)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("国家地区类型为“指定”时国家地区为必录信息，请录入国家地区",
                        "StandardItemSaveValidator_2", "swc-hsbs-opplugin", new Object[0]));
                return;
            }

            long countryId = country.getLong("id");
            // If no enabled frequency belongs to this country, the item must use a general
            // frequency with country 0; otherwise it must use one of that country's own. With map
            // {10→0, 11→5} and country 5, frequency 11 passes and 10 fails; with map {10→0},
            // frequency 10 passes.
            if (!enabledCalFrequencyMap.containsValue(countryId)) {
                if (calFrequencyCountryId == null || Long.compare(calFrequencyCountryId, 0L) != 0) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("只能使用与当前薪酬标准项目的国家地区类型和国家地区一致的频度",
                                    "StandardItemSaveValidator_1", "swc-hsbs-opplugin", new Object[0]));
                }

            } else {
                if (calFrequencyCountryId == null || Long.compare(calFrequencyCountryId, countryId) != 0) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("只能使用与当前薪酬标准项目的国家地区类型和国家地区一致的频度",
                                    "StandardItemSaveValidator_1", "swc-hsbs-opplugin", new Object[0]));
                }
            }

        }

    }

    private void validateData(ExtendedDataEntity dataEntity, Map<String, ExtendedDataEntity> nameMap) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        String name = dynamicObject.getString("name");
        if (StringCheckUtils.isContainSpecialChar(name)) {
            // Reuses the SalaryItemSaveValidator_12 resource key, so both validators show the same
            // text.
            addErrorMessage(dataEntity, ResManager.loadKDString("名称不能包含特殊字符、空格", "SalaryItemSaveValidator_12",
                    "swc-hsbs-opplugin", new Object[0]));
        }
    }

    /**
     * Items not in enable status "2" cannot change biztype or fixeditem from the stored values,
     * and such a change stops the method. Otherwise business type "2" clears fixeditem on the
     * entity being saved. Any other business type, including null, requires a fixed item.
     */
    private void validateFixedItem(final ExtendedDataEntity dataEntity, DynamicObject dbObj) {
        final DynamicObject dynamicObject = dataEntity.getDataEntity();
        final String enable = dynamicObject.getString("enable");
        final String biztype = dynamicObject.getString("biztype");
        final String fixeditem = dynamicObject.getString("fixeditem");
        if (!SWCStringUtils.equals(enable, "2")) {
            // 非待启用数据不能修改适用业务类型和固定项目
            if (!SWCStringUtils.equals(biztype, dbObj.getString("biztype")) || !SWCStringUtils.equals(fixeditem, dbObj.getString("fixeditem"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("只能修改待启用数据的“适用业务类型”、“固定项目”字段！", "StandardItemSaveValidator_4",
                        "swc-hsbs-opplugin", new Object[0]));
                return;
            }
        }
        if (SWCStringUtils.equals(biztype, BIZTYPE_2)) {
            dynamicObject.set("fixeditem", null);
        } else if (SWCStringUtils.isEmpty(fixeditem)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("适用业务类型为“薪酬管理”时固定项目为必录信息，请录入固定项目", "StandardItemSaveValidator_3",
                    "swc-hsbs-opplugin", new Object[0]));
        }
    }

    /**
     * Loads from hsbs_standarditem, by the entity's id, only the columns the later comparisons
     * read.
     */
    private DynamicObject getStandardItemInfo(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        final Long id = dynamicObject.getLong("id");

        final SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_standarditem");
        final String selectProperties = "id,biztype,fixeditem,areatype,country";
        final QFilter filter = new QFilter("id", "=", id);
        return helper.queryOne(selectProperties, new QFilter[]{filter});
    }

    /**
     * Maps each enabled frequency's id to its country id. Only countries of batch entities with
     * area type "2" are included, plus country 0 for general frequencies. Returns an empty map for
     * an empty batch or when no frequency matches.
     */
    private Map<Long, Long> getEnabledCalFrequencyMap(ExtendedDataEntity[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return new HashMap<>(0);
        }
        List<Long> countryIdList = Arrays.stream(dataEntities)
                .filter(dataEntity -> SWCStringUtils.equals("2", dataEntity.getDataEntity().getString("areatype")))
                .map(dataEntity -> dataEntity.getDataEntity().getLong("country.id"))
                .collect(Collectors.toList());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_calfrequency");
        if (countryIdList == null) {
            countryIdList = new ArrayList<>(1);
        }
        // Adding 0 loads general frequencies even when no entity names a country.
        countryIdList.add(0L);
        QFilter qFilter = new QFilter("country", "in", countryIdList);
        qFilter.and(new QFilter("enable", "=", "1"));

        DynamicObjectCollection calFrequencyCollection = helper.queryOriginalCollection("id,country.id", new QFilter[]{qFilter});
        if (CollectionUtils.isEmpty(calFrequencyCollection)) {
            return new HashMap<>(0);
        }
        // toMap keeps one entry per frequency id and throws IllegalStateException if the query
        // returns the same id twice.
        return calFrequencyCollection.stream()
                .collect(Collectors.toMap(
                        calFrequency -> calFrequency.getLong("id"),
                        calFrequency -> calFrequency.getLong("country.id")
                ));
    }

}
