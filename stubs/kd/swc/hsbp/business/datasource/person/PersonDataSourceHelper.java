/*
 * Replacement for the salary platform layer's person data source (not served by any registry):
 * rebuilds the app cache of each node's person parameters from the stored salary parameters.
 */
package kd.swc.hsbp.business.datasource.person;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class PersonDataSourceHelper {

    /** Region of the cache; keys are the parameter name, "_" and the node id. */
    public static final String CACHE_REGION = "hsbp_persondatasource";

    private static final String[] PERSON_PARAMS = {"frontsystemperson", "salarynewperson"};

    public static void analyzeJsonToCache() {
        ISWCAppCache cache = SWCAppCache.get(CACHE_REGION);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(SWCSalaryParameterServiceHelper.ENTITY);
        for (DynamicObject row : helper.query("id,param", new QFilter[0])) {
            for (String name : PERSON_PARAMS) {
                DynamicObject persons = row.getDynamicObject("param." + name);
                Map<String, Object> personMap = persons == null ? new HashMap<>() : new HashMap<>(persons.properties());
                cache.put(name + "_" + row.getPkValue(), personMap);
            }
        }
    }
}
