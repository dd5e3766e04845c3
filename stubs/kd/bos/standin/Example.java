/*
 * Stand-in for the host platform's client: reads one request file (JSON), runs it through the
 * operation runner and prints the result as JSON.
 * Request: {"plugin", "entity", "operation", "variables": {...}, "stored": {entity: [rows]}, "data": [records]}
 */
package kd.bos.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        JsonNode request = mapper.readTree(new File(args[0]));
        request.path("stored").fields().forEachRemaining(entity -> entity.getValue()
                .forEach(row -> Store.save(entity.getKey(), (DynamicObject) read(row))));
        OperateOption option = OperateOption.create();
        request.path("variables").fields()
                .forEachRemaining(variable -> option.setVariableValue(variable.getKey(), variable.getValue().asText()));
        List<DynamicObject> data = new ArrayList<>();
        request.path("data").forEach(record -> data.add((DynamicObject) read(record)));

        AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class
                .forName(request.path("plugin").asText()).getDeclaredConstructor().newInstance();
        OperationRunner.Result result = OperationRunner.run(plugin, request.path("entity").asText(),
                request.path("operation").asText(), option, data.toArray(new DynamicObject[0]));

        Map<String, Object> output = new LinkedHashMap<>();
        output.put("messages", result.messages());
        output.put("cancelled", result.cancelled());
        output.put("records", write(List.of(result.records())));
        output.put("stored", write(Store.all()));
        System.out.println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(output));
    }

    /** JSON objects become records, arrays of objects entry collections. */
    private static Object read(JsonNode node) {
        if (node.isObject()) {
            DynamicObject record = new DynamicObject();
            node.fields().forEachRemaining(field -> record.set(field.getKey(), read(field.getValue())));
            return record;
        }
        if (node.isArray()) {
            List<Object> items = new ArrayList<>();
            node.forEach(item -> items.add(read(item)));
            if (!items.stream().allMatch(DynamicObject.class::isInstance)) {
                return items;
            }
            DynamicObjectCollection rows = new DynamicObjectCollection();
            items.forEach(item -> rows.add((DynamicObject) item));
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.canConvertToInt() ? (Object) node.intValue() : (Object) node.longValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        return node.isNull() ? null : node.isBoolean() ? (Object) node.booleanValue() : node.asText();
    }

    private static Object write(Object value) {
        if (value instanceof DynamicObject) {
            return write(((DynamicObject) value).properties());
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(key, write(item)));
            return map;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(Example::write).toList();
        }
        return value;
    }
}
