/*
 * Replacement for the salary platform layer's formula cache (not served by any registry): maps
 * each identifier that a stored formula's text uses to the ids, as text, of those formulas.
 */
package kd.swc.hsbp.business.formula.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class FormulaCacheUtils {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z0-9_]+");

    public static Map<String, List<String>> getItemOrFuncCacheMap() {
        Map<String, List<String>> cacheMap = new HashMap<>();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_formulabase");
        for (DynamicObject formula : helper.query("id,name,formula", new QFilter[0])) {
            Set<String> identifiers = new LinkedHashSet<>();
            Matcher matcher = IDENTIFIER.matcher(String.valueOf(formula.getString("formula")));
            while (matcher.find()) {
                identifiers.add(matcher.group());
            }
            String formulaId = String.valueOf(formula.getPkValue());
            identifiers.forEach(identifier -> cacheMap.computeIfAbsent(identifier, key -> new ArrayList<>()).add(formulaId));
        }
        return cacheMap;
    }
}
