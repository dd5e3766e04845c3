/*
 * Base for operation plug-in tests. Each test builds records as name/value maps, seeds entities in
 * Store, runs a plug-in through OperationRunner with a shared OperateOption, then reads back the
 * stored rows and the messages for each record. Store is cleared before every test, so seeded rows
 * never carry over into the next test. The helpers build on one another: ref adds an id to rec,
 * rows wraps records as an entry collection, and texts picks a result's messages by the record's
 * batch index.
 */
package kd.swc.hsbs.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.OperationRunner;
import kd.bos.standin.Store;

/**
 * Runs a plug-in through the host stand-in's runner, as the host joins it, on records built here.
 */
public abstract class OpTestBase {

    /**
     * One option per test instance; a test may set variables on it before calling run, and every
     * run in that test then passes the same option.
     */
    protected final OperateOption option = OperateOption.create();

    @BeforeEach
    void clearStore() {
        Store.clear();
    }

    /** A record from name/value pairs. */
    protected static DynamicObject rec(Object... pairs) {
        DynamicObject record = new DynamicObject();
        // Pairs are read two at a time, so an odd number of arguments throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            record.set((String) pairs[i], pairs[i + 1]);
        }
        return record;
    }

    protected static DynamicObject ref(long id, Object... pairs) {
        DynamicObject record = rec(pairs);
        // Set after the pairs, so the id argument wins over any "id" given among them.
        record.set("id", id);
        return record;
    }

    protected static DynamicObjectCollection rows(DynamicObject... records) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(records));
        return rows;
    }

    protected static void store(String entity, DynamicObject... records) {
        Arrays.stream(records).forEach(record -> Store.save(entity, record));
    }

    protected static List<DynamicObject> stored(String entity) {
        return Store.query(entity, new QFilter[0]);
    }

    protected static DynamicObject stored(String entity, long id) {
        // Gives null instead of throwing when no row has the id, which lets tests assert that a
        // row was deleted.
        return Store.query(entity, new QFilter("id", "=", id)).stream().findFirst().orElse(null);
    }

    protected OperationRunner.Result run(AbstractOperationServicePlugIn plugin, String entity, String operation,
                                         DynamicObject... records) {
        return OperationRunner.run(plugin, entity, operation, option, records);
    }

    /** The message texts of one record of the batch. */
    protected static List<String> texts(OperationRunner.Result result, int index) {
        // The index is the record's position among the records passed to run, starting at 0.
        return result.messages().stream().filter(message -> message.index() == index)
                .map(message -> message.text()).collect(Collectors.toList());
    }
}
