/*
 * Replacement for the salary platform layer's data service (not served by any registry): reads
 * and deletes one entity's rows in the host stand-in's store. The rows carry all their
 * properties, whatever is selected.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String selectProperties, Object id) {
        return queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Store.query(entityName, filters));
        return rows;
    }

    public int count(QFilter[] filters) {
        return Store.query(entityName, filters).size();
    }

    public boolean isExists(QFilter[] filters) {
        return count(filters) > 0;
    }

    public void deleteOne(DynamicObject dataEntity) {
        Store.delete(entityName, dataEntity.getPkValue());
    }
}
