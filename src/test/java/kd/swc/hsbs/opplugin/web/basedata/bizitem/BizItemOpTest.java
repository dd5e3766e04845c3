/*
 * Checks the business item operations. Save derives the unique code "BS_" plus the number,
 * normalizes the max and min values and the data length by data type, and sets a control strategy.
 * Run under audit, the save plug-in enables the item. The validator rejects bad area, data type,
 * length, bound and name settings and locks fields of enabled items. Delete is refused when a
 * formula or business data uses the item or its status is not "A". item builds a general record of
 * category 1 and apply level "1".
 */
package kd.swc.hsbs.opplugin.web.basedata.bizitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class BizItemOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_bizitem";

    private static DynamicObject item(long id, long dataType, Object max, Object min, Integer length) {
        // A dataType of 0 leaves datatype null, which the validator reports as missing.
        return ref(id, "number", "B" + id, "name", "项目" + id, "enable", "2", "areatype", "1",
                "datatype", dataType == 0 ? null : ref(dataType), "maxvalue", max, "minvalue", min, "datalength", length,
                "bizitemcategory", ref(1), "applylevel", "1");
    }

    @Test
    void saveSetsUniqueCodeBoundsLengthAndControlStrategy() {
        // Expected results by type. The integer item (1040) has max 12.0 stored as "12", length
        // cleared to 0 and control strategy "5". The text item keeps length 20, has its bounds
        // zeroed and keeps the entered strategy "1". The number item keeps "1.5" and clears
        // length. The date item (1050) zeroes min and length.
        DynamicObject integer = item(0, 1040, new BigDecimal("12.0"), new BigDecimal("-3"), 5);
        DynamicObject text = item(0, 1030, BigDecimal.TEN, BigDecimal.ONE, 20);
        text.set("ctrlstrategy", "1");
        DynamicObject number = item(0, 1010, new BigDecimal("1.5"), BigDecimal.ZERO, 5);
        DynamicObject date = item(0, 1050, BigDecimal.TEN, BigDecimal.ONE, 5);
        OperationRunner.Result result = run(new BizItemSaveOp(), ENTITY, "save", integer, text, number, date);
        assertTrue(result.messages().isEmpty(), result.messages().toString());

        List<DynamicObject> rows = stored(ENTITY);
        assertEquals("BS_B0", rows.get(0).getString("uniquecode"));
        assertEquals("12", rows.get(0).getString("maxvalue"));
        assertEquals(0, rows.get(0).getInt("datalength"));
        assertEquals("5", rows.get(0).getString("ctrlstrategy"));
        assertEquals(20, rows.get(1).getInt("datalength"));
        assertEquals(0, rows.get(1).getBigDecimal("maxvalue").signum());
        assertEquals("1", rows.get(1).getString("ctrlstrategy"));
        assertEquals("1.5", rows.get(2).getString("maxvalue"));
        assertEquals(0, rows.get(2).getInt("datalength"));
        assertEquals(0, rows.get(3).getBigDecimal("minvalue").signum());
        assertEquals(0, rows.get(3).getInt("datalength"));
    }

    @Test
    void auditEnablesTheItem() {
        // Run under the audit operation, the row ends enabled and still gets its unique code
        // BS_B3.
        run(new BizItemSaveOp(), ENTITY, "audit", item(3, 1030, null, null, 10));
        DynamicObject row = stored(ENTITY, 3);
        assertEquals("1", row.getString("enable"));
        assertEquals("BS_B3", row.getString("uniquecode"));
    }

    @Test
    void saveValidatorRefusesAreaTypeAndValueSettings() {
        DynamicObject noCountry = item(0, 1030, null, null, 10);
        noCountry.set("areatype", "2");
        DynamicObject general = item(0, 1030, null, null, 10);
        general.set("country", ref(5));
        DynamicObject named = item(0, 1030, null, null, 10);
        named.set("name", "a b");
        // Nine records in the same order as expected, each breaking one rule. They are: area type
        // "2" without a country; a country on a general item; no data type; amount type 1020; text
        // length 61; max 1 below min 10; an integer without max; an integer with max 1.5; a name
        // with a space.
        OperationRunner.Result result = run(new BizItemSaveOp(), ENTITY, "save", noCountry, general,
                item(0, 0, null, null, 10), item(0, 1020, null, null, 10), item(0, 1030, null, null, 61),
                item(0, 1010, BigDecimal.ONE, BigDecimal.TEN, 0), item(0, 1040, null, BigDecimal.ONE, 0),
                item(0, 1040, new BigDecimal("1.5"), BigDecimal.ONE, 0), named);

        String[] expected = {"国家地区类型为指定时，国家地区不可为空", "国家地区类型为通用时，国家地区不可录入", "数据类型不可为空",
            "数据类型只可选择文本、逻辑、日期、整数、数值类型", "数据类型为文本时，数据长度的数值范围为(0,60]", "最大输入值不可小于最小输入值",
            "数据类型为整数或数值时，最大输入值与最小输入值不可为空", "数据类型为整数时，最大输入值与最小输入值需输入整数",
            "名称不能包含特殊字符、空格"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(List.of(expected[i]), texts(result, i));
        }
        assertTrue(stored(ENTITY).isEmpty());
    }

    @Test
    void saveValidatorLocksFieldsOfEnabledItems() {
        // Stored row 1 is enabled. category and area, both flagged "1", change the category and
        // the area type. pending changes data type and bounds with enable "2" and is expected to
        // pass.
        store(ENTITY, ref(1, "enable", "1", "areatype", "1", "datatype", ref(1030), "bizitemcategory", ref(1),
                "applylevel", "1"));
        DynamicObject category = item(1, 1030, null, null, 10);
        category.set("enable", "1");
        category.set("bizitemcategory", ref(2));
        DynamicObject area = item(1, 1030, null, null, 10);
        area.set("enable", "1");
        area.set("areatype", "2");
        // a record set back to "2" may change them
        DynamicObject pending = item(1, 1040, BigDecimal.ONE, BigDecimal.ONE, 0);
        OperationRunner.Result result = run(new BizItemSaveOp(), ENTITY, "save", category, area, pending);

        assertEquals(List.of("业务项目已启用，不可更新业务项目类别"), texts(result, 0));
        assertEquals(List.of("不可更新国家地区类型"), texts(result, 1));
        assertTrue(texts(result, 2).isEmpty());
    }

    @Test
    void deleteIsRefusedWhenUsedOrNotTemporary() {
        // Items 1, 2 and 4 have status "A" and item 3 has "C". A formula text holds BS_1 and a
        // business data row points to item 2, so only item 4 is deleted.
        store(ENTITY, ref(1, "status", "A"), ref(2, "status", "A"), ref(3, "status", "C"), ref(4, "status", "A"));
        store("hsas_formulabase", ref(10, "name", "F10", "formula", "BS_1 + 1"));
        store("hsas_bizdata", ref(20, "bizitem", ref(2), "person", ref(8, "name", "张三")));
        OperationRunner.Result result = run(new BizItemDeleteOp(), ENTITY, "delete",
                ref(1, "uniquecode", "BS_1", "status", "A"), ref(2, "uniquecode", "BS_2", "status", "A"),
                ref(3, "uniquecode", "BS_3", "status", "C"), ref(4, "uniquecode", "BS_4", "status", "A"));

        assertEquals(List.of("存在引用不能被删除，[计算公式]的[F10]引用了此资料数据"), texts(result, 0));
        // The message names the person on the referencing business data row.
        assertEquals(List.of("存在引用不能被删除，张三的业务数据引用了此资料数据"), texts(result, 1));
        assertEquals(List.of("数据状态必须为暂存才能删除"), texts(result, 2));
        assertEquals(3, stored(ENTITY).size());
        assertNull(stored(ENTITY, 4));
    }
}
