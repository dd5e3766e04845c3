/*
 * Stand-in for the host platform's database: rows per entity name, in memory. Saving gives a row
 * whose id is 0 the next free id (and sets it on the record) and replaces the row of a non-zero
 * id; a query returns copies of the rows that match all its filters.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> ROWS = new LinkedHashMap<>();

    private Store() {
    }

    public static synchronized void clear() {
        ROWS.clear();
    }

    public static synchronized void save(String entity, DynamicObject record) {
        List<DynamicObject> rows = ROWS.computeIfAbsent(entity, name -> new ArrayList<>());
        long id = record.getLong("id");
        if (id == 0) {
            id = rows.stream().mapToLong(row -> row.getLong("id")).max().orElse(0L) + 1;
            record.set("id", id);
        }
        rows.removeIf(row -> row.equals(record));
        rows.add(copy(record));
    }

    public static synchronized void delete(String entity, Object id) {
        ROWS.getOrDefault(entity, new ArrayList<>()).removeIf(row -> String.valueOf(row.getPkValue()).equals(String.valueOf(id)));
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        return ROWS.getOrDefault(entity, new ArrayList<>()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.matches(row)))
                .map(Store::copy)
                .collect(Collectors.toList());
    }

    /** The rows as they stand, to be put back when an operation is cancelled. */
    public static synchronized Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> snapshot = new LinkedHashMap<>();
        ROWS.forEach((entity, rows) -> snapshot.put(entity, new ArrayList<>(rows)));
        return snapshot;
    }

    public static synchronized void restore(Map<String, List<DynamicObject>> snapshot) {
        ROWS.clear();
        ROWS.putAll(snapshot);
    }

    /** Every entity's stored rows, for the example's output. */
    public static synchronized Map<String, List<DynamicObject>> all() {
        return new LinkedHashMap<>(ROWS);
    }

    private static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject();
        record.properties().forEach((name, value) -> copy.set(name, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
            return rows;
        }
        return value;
    }
}
