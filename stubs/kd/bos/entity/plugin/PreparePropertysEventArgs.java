/*
 * Stand-in for the host platform's property loading event (the host can't be had here). The
 * stand-in's records carry all their properties, so the keys are only collected.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
