/*
 * Checks the standard item operations. Save fills the unique code and clears the fixed item for
 * business type "2". The validator matches frequency against area type and country, locks stored
 * fields and requires a fixed item for business type "1". Audit enables every item, and delete
 * removes pending items only. storeFrequencies seeds three frequencies before each test, and item
 * builds records that point to one of them by id.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class StandardItemOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_standarditem";
    /**
     * The expected text for every case where the frequency does not match the item's area.
     */
    private static final String FREQUENCY_MISMATCH = "只能使用与当前薪酬标准项目的国家地区类型和国家地区一致的频度";

    @BeforeEach
    void storeFrequencies() {
        // 1: general, 2: country 5, 3: country 5 but disabled
        store("hsbs_calfrequency", ref(1, "enable", "1"), ref(2, "enable", "1", "country", ref(5)),
                ref(3, "enable", "0", "country", ref(7)));
    }

    private static DynamicObject item(long id, String areaType, DynamicObject country, long frequency) {
        // Business type "2" with fixed item "F", which save is expected to clear.
        return ref(id, "number", "S" + id, "name", "标准" + id, "enable", "2", "areatype", areaType,
                "country", country, "calfrequency", ref(frequency), "biztype", "2", "fixeditem", "F");
    }

    @Test
    void saveSetsUniqueCodeAndClearsFixedItemOfBizTypeTwo() {
        OperationRunner.Result result = run(new StandardItemSaveOp(), ENTITY, "save", item(0, "1", null, 1));
        assertTrue(result.messages().isEmpty(), result.messages().toString());
        DynamicObject saved = stored(ENTITY).get(0);
        assertEquals("SD_S0", saved.getString("uniquecode"));
        assertNull(saved.get("fixeditem"));
    }

    @Test
    void validatorChecksFrequencyAgainstAreaTypeAndCountry() {
        // In order: a general item given country 5's frequency 2; a general item with a country; a
        // specific item with no country; a country 5 item with general frequency 1 although
        // frequency 2 exists for country 5; a country 7 item with frequency 1; a country 5 item
        // with its own frequency 2; a country 7 item with disabled frequency 3.
        OperationRunner.Result result = run(new StandardItemSaveOp(), ENTITY, "save",
                item(0, "1", null, 2), item(0, "1", ref(5), 1), item(0, "2", null, 1),
                item(0, "2", ref(5), 1), item(0, "2", ref(7), 1), item(0, "2", ref(5), 2), item(0, "2", ref(7), 3));

        assertEquals(List.of(FREQUENCY_MISMATCH), texts(result, 0));
        assertEquals(List.of("国家地区类型为“通用”时不允许填写国家地区信息"), texts(result, 1));
        assertEquals(List.of("国家地区类型为“指定”时国家地区为必录信息，请录入国家地区"), texts(result, 2));
        assertEquals(List.of(FREQUENCY_MISMATCH), texts(result, 3));
        // no enabled frequency of country 7, so the general one is accepted; a disabled one is not
        assertTrue(texts(result, 4).isEmpty());
        assertTrue(texts(result, 5).isEmpty());
        assertEquals(List.of(FREQUENCY_MISMATCH), texts(result, 6));
    }

    @Test
    void validatorLocksStoredAreaAndEnabledBizTypeAndNeedsFixedItem() {
        // Stored row 1 is specific to country 5 and row 2 is general. moved tries to make row 1
        // general, enabled changes the business type of a row flagged enabled, and noFixedItem
        // uses business type "1" without a fixed item.
        store(ENTITY, ref(1, "areatype", "2", "country", ref(5), "biztype", "2"),
                ref(2, "areatype", "1", "biztype", "2"));
        DynamicObject moved = item(1, "1", null, 1);
        DynamicObject enabled = item(2, "1", null, 1);
        enabled.set("enable", "1");
        enabled.set("biztype", "1");
        DynamicObject noFixedItem = item(0, "1", null, 1);
        noFixedItem.set("biztype", "1");
        noFixedItem.set("fixeditem", null);
        OperationRunner.Result result = run(new StandardItemSaveOp(), ENTITY, "save", moved, enabled, noFixedItem);

        assertEquals(List.of("不能修改国家“国家地区类型”、“国家地区”"), texts(result, 0));
        assertEquals(List.of("只能修改待启用数据的“适用业务类型”、“固定项目”字段！"), texts(result, 1));
        assertEquals(List.of("适用业务类型为“薪酬管理”时固定项目为必录信息，请录入固定项目"), texts(result, 2));
    }

    @Test
    void auditEnablesEveryItem() {
        // Unlike the salary item audit, the disabled record 2 is enabled too.
        run(new StandardItemAuditOp(), ENTITY, "audit", ref(1, "enable", "2"), ref(2, "enable", "0"));
        assertEquals("1", stored(ENTITY, 1).getString("enable"));
        assertEquals("1", stored(ENTITY, 2).getString("enable"));
    }

    @Test
    void deleteRemovesPendingItemsOnly() {
        store(ENTITY, ref(1, "enable", "2"), ref(2, "enable", "1"));
        OperationRunner.Result result = run(new StandardItemDelOp(), ENTITY, "delete",
                ref(1, "enable", "2"), ref(2, "enable", "1"));
        // Record 1, which is pending, is removed; record 2 keeps its stored row and gets the
        // message at index 1.
        assertEquals(List.of("只能删除待启用数据"), texts(result, 1));
        assertEquals(1, stored(ENTITY).size());
        assertEquals(2L, stored(ENTITY).get(0).getLong("id"));
    }
}
