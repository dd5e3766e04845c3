/*
 * Checks the pay frequency save. An empty number is built from the country number, a letter for
 * the type and a three-digit count, and an entered number is kept. The validator flags names that
 * repeat within one country, against both the batch and the stored enabled rows. country builds a
 * reference numbered "CN" for id 5 and "US" for any other id.
 */
package kd.swc.hsbs.opplugin.web.basedata.cal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationRunner;
import kd.bos.standin.Store;
import kd.swc.hsbs.opplugin.OpTestBase;

class CalFrequencySaveOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_calfrequency";

    private static DynamicObject country(long id) {
        return ref(id, "number", id == 5 ? "CN" : "US");
    }

    @Test
    void saveNumbersByCountryTypeAndCount() {
        // Two MONTH rows of country 5, one of them disabled, and one YEAR row.
        store(ENTITY, ref(1, "number", "CN_M_001", "type", "MONTH", "enable", "1", "country", country(5)),
                ref(2, "number", "CN_M_002", "type", "MONTH", "enable", "0", "country", country(5)),
                ref(3, "number", "CN_Y_001", "type", "YEAR", "enable", "1", "country", country(5)));
        DynamicObject month = rec("id", 0, "name", "月度三", "type", "MONTH", "country", country(5));
        DynamicObject year = rec("id", 0, "number", "", "name", "年度", "type", "YEAR");
        DynamicObject entered = rec("id", 0, "number", "MY_NO", "name", "周", "type", "WEEK");
        OperationRunner.Result result = run(new CalFrequencySaveOp(), ENTITY, "save", month, year, entered);

        assertTrue(result.messages().isEmpty(), result.messages().toString());
        // Two MONTH rows already exist, the disabled one included, so the new one is expected to
        // be "CN_M_003". The YEAR item with no country gets "000_Y_001", and the WEEK item keeps
        // its entered "MY_NO".
        assertEquals("CN_M_003", stored(ENTITY, month.getLong("id")).getString("number"));
        assertEquals("000_Y_001", stored(ENTITY, year.getLong("id")).getString("number"));
        assertEquals("MY_NO", stored(ENTITY, entered.getLong("id")).getString("number"));

        // after CN_M_001 is deleted the count gives 003, which is taken; two new rows in one batch
        Store.delete(ENTITY, 1L);
        DynamicObject first = rec("id", 0, "name", "月度四", "type", "MONTH", "country", country(5));
        DynamicObject second = rec("id", 0, "name", "月度五", "type", "MONTH", "country", country(5));
        // Expected to move on to the first free numbers, without the second row of the batch
        // reusing the first row's number.
        run(new CalFrequencySaveOp(), ENTITY, "save", first, second);
        assertEquals("CN_M_004", stored(ENTITY, first.getLong("id")).getString("number"));
        assertEquals("CN_M_005", stored(ENTITY, second.getLong("id")).getString("number"));
    }

    @Test
    void validatorRefusesANameUsedInTheSameCountry() {
        // Stored: 月度 enabled in country 5, 周 disabled in country 5, 年度 enabled in country 6.
        store(ENTITY, ref(1, "name", "月度", "enable", "1", "country", country(5)),
                ref(2, "name", "周", "enable", "0", "country", country(5)),
                ref(3, "name", "年度", "enable", "1", "country", country(6)));
        // Record 11 clashes with the stored enabled 月度. Record 12 matches only a disabled row, and
        // record 13 uses a name taken only in another country. Records 14 and 15 clash with each
        // other. The last record has id 3, its own stored row, so it passes.
        OperationRunner.Result result = run(new CalFrequencySaveOp(), ENTITY, "save",
                ref(11, "number", "a", "name", "月度", "country", country(5)),
                ref(12, "number", "b", "name", "周", "country", country(5)),
                ref(13, "number", "c", "name", "年度", "country", country(5)),
                ref(14, "number", "d", "name", "季", "country", country(5)),
                ref(15, "number", "e", "name", "季", "country", country(5)),
                ref(3, "number", "f", "name", "年度", "country", country(6)));

        assertEquals(List.of("名称“月度”已存在。"), texts(result, 0));
        assertTrue(texts(result, 1).isEmpty());
        assertTrue(texts(result, 2).isEmpty());
        assertEquals(List.of("名称“季”已存在。"), texts(result, 3));
        assertEquals(List.of("名称“季”已存在。"), texts(result, 4));
        assertTrue(texts(result, 5).isEmpty());

        // on enable, a record already flagged enabled is left out
        result = run(new CalFrequencySaveOp(), ENTITY, "enable",
                ref(16, "name", "月度", "enable", "1", "country", country(5)),
                ref(17, "name", "月度", "enable", "0", "country", country(5)));
        // Record 16 passes; record 17, not yet enabled, clashes with the stored 月度 of country 5.
        assertTrue(texts(result, 0).isEmpty());
        assertEquals(List.of("名称“月度”已存在。"), texts(result, 1));
    }
}
