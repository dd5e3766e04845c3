/*
 * Tests the function definition save plug-in. func builds a record whose header declares the name,
 * the definition "twice" and the return type BigDecimal, with the body in funcexp and one entry
 * per parameter type. The validator compares the body against that header. Each test saves a batch
 * and matches the messages to records by index. Record i of the batch gets the i-th expected text.
 * A record with an error is expected not to be stored.
 */
package kd.swc.hsbs.opplugin.web.formula.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class FuncDefineSaveOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_funcdefine";

    /**
     * The entries follow the order of paramTypes, which the validator matches against the body's
     * parameters position by position.
     */
    private static DynamicObject func(long id, String body, String... paramTypes) {
        DynamicObject[] params = Arrays.stream(paramTypes).map(type -> rec("paramdatatype", type))
                .toArray(DynamicObject[]::new);
        return ref(id, "name", "加倍", "define", "twice", "funcdatatype", "BigDecimal", "funcexp", body,
                "entryentity", rows(params));
    }

    private OperationRunner.Result save(DynamicObject... funcs) {
        return run(new FuncDefineSaveOp(), ENTITY, "save", funcs);
    }

    @Test
    void saveStoresAFunctionThatCompiles() {
        // The body's parameters, BigDecimal and int, match the two entries, and the body compiles,
        // so no message is expected and one record is stored.
        OperationRunner.Result result = save(func(0, "public BigDecimal twice(BigDecimal a, int b) {\n"
                + "    return a.multiply(new BigDecimal(b));\n}", "BigDecimal", "int"));
        assertTrue(result.messages().isEmpty(), result.messages().toString());
        assertEquals(1, stored(ENTITY).size());
    }

    @Test
    void validatorChecksNameDefinitionAndHead() {
        String tail = "\n    return a;\n}";
        DynamicObject named = func(0, "public BigDecimal twice(BigDecimal a)" + tail, "BigDecimal");
        named.set("name", "a b");
        DynamicObject defined = func(0, "public BigDecimal twice(BigDecimal a)" + tail, "BigDecimal");
        defined.set("define", "twice2");
        OperationRunner.Result result = save(named, defined, func(0, null),
                func(0, "BigDecimal twice(BigDecimal a)" + tail, "BigDecimal"),
                func(0, "public BigDecimal twice" + tail),
                func(0, "public static BigDecimal twice(BigDecimal a)" + tail, "BigDecimal"),
                func(0, "public int twice(BigDecimal a)" + tail, "BigDecimal"),
                func(0, "public BigDecimal other(BigDecimal a)" + tail, "BigDecimal"),
                func(0, "public BigDecimal twice(BigDecimal a)" + tail),
                func(0, "public BigDecimal twice(int a)" + tail, "BigDecimal"),
                func(0, "public BigDecimal twice(a)" + tail, "BigDecimal"));

        String[] expected = {"名称不能包含特殊字符、空格", "函数定义只能维护英文字符", "函数体不能为空", "函数体没有以public开始",
            "函数体第一行缺少括号", "函数体不正确", "函数体中返回值类型与单据头中维护的不一致", "函数体中函数定义名与单据头中维护的不一致",
            "函数体中参数个数与参数列表中的不一致", "函数体中第1个参数类型与参数列表中的不一致", "函数体中第1个参数维护不正确"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], texts(result, i).get(0), "record " + i);
        }
        // Every record in this batch fails, so nothing is stored.
        assertTrue(stored(ENTITY).isEmpty());
    }

    @Test
    void validatorChecksTheBodyAndThatItCompiles() {
        String head = "public BigDecimal twice(BigDecimal a) {\n";
        // The five bodies pass the header checks and each breaks one body rule. In order: the
        // keyword query, a second method, a missing closing brace, no return statement and a call
        // to an undefined method. The last one reaches compilation, so only the mention of
        // "undefined" in the compile message is checked.
        OperationRunner.Result result = save(func(0, head + "    query();\n    return a;\n}", "BigDecimal"),
                func(0, head + "    return a;\n}\npublic int other() {\n    return 1;\n}", "BigDecimal"),
                func(0, head + "    return a;", "BigDecimal"),
                func(0, head + "    a = a;\n}", "BigDecimal"),
                func(0, head + "    return a.undefined();\n}", "BigDecimal"));

        assertEquals(List.of("函数体不能维护query、drop和delete等关键字"), texts(result, 0));
        assertEquals(List.of("函数体只能存在一个函数"), texts(result, 1));
        assertEquals(List.of("函数体维护错误，没有以}结尾"), texts(result, 2));
        assertEquals(List.of("函数体内缺少返回值"), texts(result, 3));
        assertTrue(texts(result, 4).get(0).contains("undefined"), texts(result, 4).toString());
    }

    @Test
    void aStoredFunctionUsedByAFormulaCannotChange() {
        // Function 5 has uniquecode FD_twice, which formula 10 calls. Function 6 has FD_free,
        // which no formula uses. Saving both rejects only record 0, with the message that a
        // function used by a formula can't be changed, while record 1 passes.
        store(ENTITY, ref(5, "uniquecode", "FD_twice"), ref(6, "uniquecode", "FD_free"));
        store("hsas_formulabase", ref(10, "name", "F10", "formula", "FD_twice(SL_A01)"));
        String body = "public BigDecimal twice(BigDecimal a) {\n    return a;\n}";
        OperationRunner.Result result = save(func(5, body, "BigDecimal"), func(6, body, "BigDecimal"));

        assertEquals(List.of("函数已被计算公式引用，无法修改，如需要更新函数，请另外新建函数然后修改计算公式引用新的函数"), texts(result, 0));
        assertTrue(texts(result, 1).isEmpty());
    }
}
