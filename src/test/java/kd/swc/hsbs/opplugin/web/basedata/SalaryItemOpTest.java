/*
 * Checks the salary item operations end to end. Save derives system names and unique codes and
 * clears the prorate summary type for some data types, and submit keeps locked fields from stored
 * rows. The validator rejects bad type, tag, payout, name, number and area settings. Audit enables
 * only pending items, unaudit saves the record as given, and delete is refused while a formula
 * text holds the item's unique code. item fills every field the validator reads with passing
 * values, so each test changes only the field it probes.
 */
package kd.swc.hsbs.opplugin.web.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class SalaryItemOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_salaryitem";

    private static DynamicObject item(String number, long dataType, long tagCategory) {
        // Id 0 marks a new record, and area type "1" with no country, length 13, precision 2 and
        // rounding 1 all pass. Only number, data type and the tag category under struinstag vary.
        return rec("id", 0, "number", number, "name", "N" + number, "enable", "2", "datatype", ref(dataType),
                "datalength", 13, "dataprecision", ref(2), "dataround", ref(1),
                "struinstag", ref(1, "struinscategoryl2", ref(tagCategory)), "ispayoutitem", "0",
                "areatype", "1", "proratesummarytype", "P");
    }

    @Test
    void saveSetsSysNameByTagUniqueCodeAndClearsProrateOutsideAmounts() {
        OperationRunner.Result result = run(new SalaryItemSaveOp(), ENTITY, "save", item("A1", 1020, 6010),
                item("A2", 1020, 6020), item("A3", 1020, 6030), item("A4", 1040, 6040));
        assertTrue(result.messages().isEmpty(), result.messages().toString());
        List<DynamicObject> rows = stored(ENTITY);
        // Tag categories 6010, 6020, 6030 and 6040, in input order, are expected to give these
        // prefixes before "N" plus the number. For example, A1 with 6010 gets "EI_NA1", and every
        // unique code is "SL_" plus the number.
        String[] prefixes = {"EI_", "ED_", "EE_", "SI_"};
        for (int i = 0; i < 4; i++) {
            assertEquals(prefixes[i] + "NA" + (i + 1), rows.get(i).getString("sysinsname"));
            assertEquals("SL_A" + (i + 1), rows.get(i).getString("uniquecode"));
        }
        // A1, with data type 1020, keeps "P", while A4, the only item with type 1040, has it
        // cleared.
        assertEquals("P", rows.get(0).getString("proratesummarytype"));
        assertNull(rows.get(3).get("proratesummarytype"));
    }

    @Test
    void storedItemKeepsStoredTypeFieldsWhenEnabledAndAlwaysItsArea() {
        // Row 1 is enabled and row 2 is pending. Both are stored with area type "2" and country 5,
        // while the incoming items come with area type "1" and no country.
        store(ENTITY, ref(1, "enable", "1", "datatype", ref(1020), "datalength", 13, "dataprecision", null,
                        "dataround", ref(3), "areatype", "2", "country", ref(5)),
                ref(2, "enable", "2", "datatype", ref(1020), "areatype", "2", "country", ref(5)));
        DynamicObject enabled = item("A1", 1010, 6040);
        enabled.set("id", 1);
        DynamicObject pending = item("A2", 1010, 6040);
        pending.set("id", 2);
        // Both items arrive with data type 1010. The enabled row is expected to keep its stored
        // type, its rounding and its empty precision, and the pending row takes the new type but
        // keeps its stored area and country.
        run(new SalaryItemSaveOp(), ENTITY, "submit", enabled, pending);

        DynamicObject first = stored(ENTITY, 1);
        assertEquals(1020L, first.getLong("datatype.id"));
        assertEquals(3L, first.getLong("dataround.id"));
        assertNull(first.get("dataprecision"));
        assertEquals("P", first.getString("proratesummarytype"));
        DynamicObject second = stored(ENTITY, 2);
        assertEquals(1010L, second.getLong("datatype.id"));
        assertEquals(5L, second.getLong("country.id"));
        assertEquals("2", second.getString("areatype"));
    }

    @Test
    void validatorRefusesDataTypeSettings() {
        DynamicObject text = item("T", 1030, 6040);
        // Each record breaks one data type rule: a text item (1030) with length 0, a number (1010)
        // with no precision or rounding, and an amount (1020) with length 12 instead of 13.
        text.set("datalength", 0);
        DynamicObject number = item("N", 1010, 6040);
        number.set("dataprecision", null);
        number.set("dataround", null);
        DynamicObject amount = item("M", 1020, 6040);
        amount.set("datalength", 12);
        OperationRunner.Result result = run(new SalaryItemSaveOp(), ENTITY, "save", text, number, amount);

        assertEquals(List.of("数据类型为文本时，数据长度不能为空且不能为0"), texts(result, 0));
        // The text record fails, yet its precision and rounding are expected to be cleared on the
        // object passed in.
        assertNull(text.get("dataprecision"));
        assertNull(text.get("dataround"));
        assertEquals(List.of("数据类型为数值时，数据精度不能为空", "数据类型为数值时，精度尾差处理不能为空"), texts(result, 1));
        assertEquals(List.of("薪酬项目为数值、金额、整数类型时，数据长度需为13"), texts(result, 2));
        // Every record failed, so nothing reaches the store.
        assertTrue(stored(ENTITY).isEmpty());
    }

    @Test
    void validatorRefusesTagPayoutNameNumberAndArea() {
        // Tag 6010 with type 1010 and payout flag "1" breaks two rules. A number with "-" and a
        // name with a space each fail the character check. The last three break the area rules in
        // turn: type "2" without a country, type "1" with one, and an empty type.
        DynamicObject income = item("I", 1010, 6010);
        income.set("ispayoutitem", "1");
        DynamicObject named = item("B-1", 1020, 6040);
        named.set("name", "a b");
        DynamicObject noCountry = item("C", 1020, 6040);
        noCountry.set("areatype", "2");
        DynamicObject general = item("D", 1020, 6040);
        general.set("country", ref(5));
        DynamicObject noArea = item("E", 1020, 6040);
        noArea.set("areatype", "");
        OperationRunner.Result result = run(new SalaryItemSaveOp(), ENTITY, "save", income, named, noCountry,
                general, noArea);

        assertEquals(List.of("薪酬项目构成标签为个人薪酬-个人收入，数据类型需为金额型", "薪酬项目如果是实发项目，数据类型需为金额型"),
                texts(result, 0));
        assertEquals(List.of("名称不能包含特殊字符、空格", "编码不能包含空格和特殊字符"), texts(result, 1));
        for (int i = 2; i < 5; i++) {
            assertTrue(texts(result, i).contains("请正确填写国家地区内容。"), "record " + i);
        }
    }

    @Test
    void auditEnablesPendingItemsOnly() {
        // Record 1 is pending and becomes enabled, while record 2 is disabled ("0") and is
        // expected to stay so.
        run(new SalaryItemAuditOp(), ENTITY, "audit", ref(1, "enable", "2"), ref(2, "enable", "0"));
        assertEquals("1", stored(ENTITY, 1).getString("enable"));
        assertEquals("0", stored(ENTITY, 2).getString("enable"));
    }

    @Test
    void unauditSavesTheRecordAsItIs() {
        store(ENTITY, ref(1, "enable", "1"));
        // The incoming record, not the stored one, is expected to decide both the enable flag and
        // the number.
        run(new SalaryItemUnAuditOp(), ENTITY, "unaudit", ref(1, "enable", "0", "number", "A1"));
        assertEquals("0", stored(ENTITY, 1).getString("enable"));
        assertEquals("A1", stored(ENTITY, 1).getString("number"));
    }

    @Test
    void deleteIsRefusedWhileAFormulaUsesTheItem() {
        // Both formulas contain "SL_A1" and neither contains "SL_A2". Only item 1 is refused, with
        // both formula names in one message, and item 2 is deleted.
        store(ENTITY, ref(1, "uniquecode", "SL_A1"), ref(2, "uniquecode", "SL_A2"));
        store("hsas_formulabase", ref(10, "name", "F10", "formula", "SL_A1 * 2"),
                ref(11, "name", "F11", "formula", "IF(SL_A1 > 0, SL_A10, 0)"));
        OperationRunner.Result result = run(new SalaryItemDeleteOp(), ENTITY, "delete",
                ref(1, "uniquecode", "SL_A1"), ref(2, "uniquecode", "SL_A2"));

        assertEquals(List.of("存在引用不能被删除，[计算公式]的[F10,F11]引用了此资料数据"), texts(result, 0));
        assertEquals(1, stored(ENTITY).size());
        assertEquals(1L, stored(ENTITY).get(0).getLong("id"));
    }
}
