/*
 * Runs the enum config save plug-in on one batch of four records and checks the message against
 * each record. The first record is valid even though two of its entries share the empty name "",
 * so empty names are not counted as duplicates. The second has no entries, the third repeats value
 * 1 and the fourth repeats name a. Only the valid record is stored, with all three entries.
 */
package kd.swc.hsbs.opplugin.web.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class EnumConfigSaveOpTest extends OpTestBase {

    private static DynamicObject entry(String value, String name) {
        return rec("enumvalue", value, "enumname", name);
    }

    @Test
    void saveNeedsEntriesWithUniqueValuesAndNames() {
        OperationRunner.Result result = run(new EnumConfigSaveOp(), "hsbs_enumconfig", "save",
                rec("entryentity", rows(entry("1", "是"), entry("2", ""), entry("3", ""))),
                rec("entryentity", rows()),
                rec("entryentity", rows(entry("1", "a"), entry("1", "b"))),
                rec("entryentity", rows(entry("1", "a"), entry("2", "a"))));

        assertEquals(List.of("枚举分录不能为空"), texts(result, 1));
        assertEquals(List.of("值[1]重复，请检查!"), texts(result, 2));
        assertEquals(List.of("显示名称[a]重复，请检查!"), texts(result, 3));
        assertEquals(1, stored("hsbs_enumconfig").size());
        assertEquals(3, stored("hsbs_enumconfig").get(0).getDynamicObjectCollection("entryentity").size());
    }
}
