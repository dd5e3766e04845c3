/*
 * Tests three save plug-ins for the salary parameter entity: the person data-source plug-in, the
 * slip plug-in and the tax plug-in. Each test runs one plug-in through the base class's run on
 * entity hsbs_salaryparameter. It then checks the parameter map kept for node 3L, the cache
 * regions, the stored records and, for the slip plug-in, the seeded database tables. The two slip
 * tests start from the same rows set up by seedSlipTables and read the tables back through column.
 * Every test relies on the node variable set before it, and the last test clears that variable.
 */
package kd.swc.hsbs.opplugin.web.basedata.salaryparameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.OperationRunner;
import kd.swc.hsbp.business.datasource.person.PersonDataSourceHelper;
import kd.swc.hsbp.business.encrypt.MultiEncryptHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbs.opplugin.OpTestBase;

class SalaryParameterSaveOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_salaryparameter";

    /**
     * Every test reads and writes the parameters of node 3L, and the cache keys checked below end
     * in "_3", because the plug-ins read this "id" variable from the shared option. The last test
     * clears it to see what happens when it is absent.
     */
    @BeforeEach
    void nodeThree() {
        option.setVariableValue("id", "3");
    }

    @Test
    void personParamsAreStoredAndCached() {
        // The frontsystemperson entry has one enabled row and one disabled row, so both boolean
        // values reach the cache. The salarynewperson entry is empty, which covers the empty case.
        run(new SalaryPersonParamSaveOp(), ENTITY, "save", rec("isallownewandimport", "1",
                "frontsystemperson", rows(rec("id", 1, "seq", 1, "enable", true, "name", "x", "key", "hrpi"),
                        rec("id", 2, "seq", 2, "enable", false, "name", "y", "key", "hsas")),
                "salarynewperson", rows()));

        Map<String, Object> param = SWCSalaryParameterServiceHelper.getSalaryParam(3L);
        assertEquals("1", param.get("isallownewandimport"));
        // The expected cache value maps each row's key to its enable flag, so hrpi gives true and
        // hsas gives false. It sits under the field name plus "_" plus the node id, so
        // frontsystemperson becomes frontsystemperson_3. The empty salarynewperson entry is
        // expected as an empty map rather than as null.
        Map<String, Object> expected = Map.of("hrpi", true, "hsas", false);
        assertEquals(expected, SWCAppCache.get(PersonDataSourceHelper.CACHE_REGION).get("frontsystemperson_3"));
        assertEquals(Map.of(), SWCAppCache.get(PersonDataSourceHelper.CACHE_REGION).get("salarynewperson_3"));
    }

    /**
     * Both tables are emptied first, so the rows seeded here are the only ones the assertions see.
     * Slip 1 is seeded with FISSEND 1 and slip 2 with 2. Calculation row 1 gets status "4" and row
     * 2 gets "3". There is one secret key record. Slip records 42 and 43 have status "1" and "2",
     * so only one of them matches the case the success test expects to be withdrawn.
     */
    private static void seedSlipTables() {
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, "delete from T_HSAS_SALARYSLIP", new Object[0]);
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, "delete from T_HSAS_CALTABLE", new Object[0]);
        String slip = "insert into T_HSAS_SALARYSLIP (FID, FISSEND) values (?, ?)";
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, slip, new Object[]{1, 1});
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, slip, new Object[]{2, 2});
        String cal = "insert into T_HSAS_CALTABLE (FID, FSALARYSTATUS) values (?, ?)";
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, cal, new Object[]{1, "4"});
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, cal, new Object[]{2, "3"});
        store("hsas_secretkey", ref(1, "secretkey", "k"));
        store("hsas_calsalarysliprecord", ref(42, "salarystatus", "1"), ref(43, "salarystatus", "2"));
    }

    /**
     * Joins the first column of every row with no separator. For example, two rows holding 4 and 2
     * give "42", and no rows give "". The ORDER BY in each query keeps the result stable.
     */
    private static String column(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(SWCDbUtil.url(SWCConstants.SWC_ROUETE));
             ResultSet rows = connection.createStatement().executeQuery(sql)) {
            StringBuilder values = new StringBuilder();
            while (rows.next()) {
                values.append(rows.getString(1));
            }
            return values.toString();
        }
    }

    @Test
    void slipParamsSaveWithdrawsSentSlipsAndClearsTheKey() throws SQLException {
        seedSlipTables();
        // Storing enableTaxCal beforehand shows that the slip save merges its key into the
        // existing map; it does not replace the map.
        SWCSalaryParameterServiceHelper.setSalaryParam(3L, new HashMap<>(Map.of("enableTaxCal", true)));
        // A non-empty secret key map in the cache lets the test see it emptied after the save.
        SWCAppCache.get(MultiEncryptHelper.CACHE_REGION).put(MultiEncryptHelper.SECRET_KEY_MAP, Map.of("k", "v"));
        OperationRunner.Result result = run(new SalarySlipParameterSaveOp(), ENTITY, "save",
                rec("encryptlevelgroup", "0"));

        // The operation must not be cancelled, encryptlevelgroup "0" must land as encryptlevel
        // "0", and the earlier enableTaxCal must survive.
        assertFalse(result.cancelled());
        Map<String, Object> param = SWCSalaryParameterServiceHelper.getSalaryParam(3L);
        assertEquals("0", param.get("encryptlevel"));
        assertEquals(true, param.get("enableTaxCal"));
        // The secret key record is deleted and the cached key map is reset to an empty map.
        assertTrue(stored("hsas_secretkey").isEmpty());
        assertEquals(Map.of(), SWCAppCache.get(MultiEncryptHelper.CACHE_REGION).get(MultiEncryptHelper.SECRET_KEY_MAP));
        // Only record 42, with status "1", gets an isCancel flag in its own region
        // SWC_CAL_SALARY_42. Record 43, with status "2", is left without one.
        assertEquals(true, SWCAppCache.get("SWC_CAL_SALARY_42").get("isCancel_42"));
        assertNull(SWCAppCache.get("SWC_CAL_SALARY_43").get("isCancel_43"));
        // Slip 1 goes from FISSEND 1 to 4 while slip 2 keeps 2, hence "42". Calculation row 1 goes
        // from status "4" to "5" while row 2 keeps "3", hence "53".
        assertEquals("42", column("select FISSEND from T_HSAS_SALARYSLIP order by FID"));
        assertEquals("53", column("select FSALARYSTATUS from T_HSAS_CALTABLE order by FID"));
    }

    @Test
    void slipParamsSaveIsCancelledWhenTheSlipServiceFails() throws SQLException {
        seedSlipTables();
        // Makes the clearSalaryByFieldParam call answer "fail". The finally block resets the reply
        // to null even when the assertion throws, so later tests get the normal reply.
        SWCMServiceUtils.setReply("clearSalaryByFieldParam", "fail");
        try {
            OperationRunner.Result result = run(new SalarySlipParameterSaveOp(), ENTITY, "save",
                    rec("encryptlevelgroup", "1"));
            assertTrue(result.cancelled());
        } finally {
            SWCMServiceUtils.setReply("clearSalaryByFieldParam", null);
        }
        // On a cancelled save nothing is stored for node 3L and the secret key record stays. Both
        // tables keep their seeded values, "12" and "43".
        assertNull(SWCSalaryParameterServiceHelper.getSalaryParam(3L));
        assertEquals(1, stored("hsas_secretkey").size());
        assertEquals("12", column("select FISSEND from T_HSAS_SALARYSLIP order by FID"));
        assertEquals("43", column("select FSALARYSTATUS from T_HSAS_CALTABLE order by FID"));
    }

    @Test
    void taxParamsStoreTheModelOnlyWhenEnabled() {
        // With enabletaxcal false, the flag is saved but the earlier model "old" is kept. With
        // true, the model becomes "new". Comparing whole maps also proves that no other key is
        // written.
        SWCSalaryParameterServiceHelper.setSalaryParam(3L, new HashMap<>(Map.of("taxCalModel", "old")));
        run(new SalaryTaxParamSaveOp(), ENTITY, "save", rec("enabletaxcal", false, "taxcalmodel", "new"));
        assertEquals(Map.of("enableTaxCal", false, "taxCalModel", "old"), SWCSalaryParameterServiceHelper.getSalaryParam(3L));

        run(new SalaryTaxParamSaveOp(), ENTITY, "save", rec("enabletaxcal", true, "taxcalmodel", "new"));
        assertEquals(Map.of("enableTaxCal", true, "taxCalModel", "new"), SWCSalaryParameterServiceHelper.getSalaryParam(3L));
    }

    @Test
    void taxParamsSaveWithoutTheNodeVariableStoresNothing() {
        // Clearing all variables removes "id", and the save is then expected to store no parameter
        // record at all.
        option.getVariables().clear();
        run(new SalaryTaxParamSaveOp(), ENTITY, "save", rec("enabletaxcal", true, "taxcalmodel", "new"));
        assertTrue(stored(SWCSalaryParameterServiceHelper.ENTITY).isEmpty());
    }
}
