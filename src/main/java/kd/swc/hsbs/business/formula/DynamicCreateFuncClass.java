package kd.swc.hsbs.business.formula;

import org.codehaus.janino.SimpleCompiler;

/**
 * 动态编译自定义函数
 */
public class DynamicCreateFuncClass {

    private static final String CLASS_NAME = "DynamicFunc";

    /**
     * Compiles the function body inside a class with java.math and java.util imported. A body
     * that does not compile throws with the compiler's message.
     */
    public static Class<?> createFuncClass(String funcExp) throws Exception {
        SimpleCompiler compiler = new SimpleCompiler();
        // The body is placed between the class braces, so it must be class members such as a
        // static method. A bare statement will not compile there.
        compiler.cook("import java.math.*;\nimport java.util.*;\npublic class " + CLASS_NAME + " {\n"
                + funcExp + "\n}\n");
        // The class is loaded by the same name the source declares. If the two differ, the load
        // fails with ClassNotFoundException.
        return compiler.getClassLoader().loadClass(CLASS_NAME);
    }
}
