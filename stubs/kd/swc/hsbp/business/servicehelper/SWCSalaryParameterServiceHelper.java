/*
 * Replacement for the salary platform layer's salary parameter service (not served by any
 * registry): one row a node in the store's hsbp_salaryparam entity, id = node id, param = the
 * parameters (nested maps kept as records).
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class SWCSalaryParameterServiceHelper {

    public static final String ENTITY = "hsbp_salaryparam";

    /** The node's parameters, or null when none are stored. */
    public static Map<String, Object> getSalaryParam(Long nodeId) {
        DynamicObject row = new SWCDataServiceHelper(ENTITY).queryOne("id,param", nodeId);
        return row == null ? null : new HashMap<>(row.getDynamicObject("param").properties());
    }

    public static void setSalaryParam(Long nodeId, Map<String, Object> param) {
        DynamicObject row = new DynamicObject();
        row.set("id", nodeId);
        row.set("param", toRecord(param));
        Store.save(ENTITY, row);
    }

    private static DynamicObject toRecord(Map<?, ?> map) {
        DynamicObject record = new DynamicObject();
        map.forEach((key, value) -> record.set(String.valueOf(key), value instanceof Map ? toRecord((Map<?, ?>) value) : value));
        return record;
    }
}
