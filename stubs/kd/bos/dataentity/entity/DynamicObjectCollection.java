/*
 * Stand-in for the host platform's entry collection (the host can't be had here).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
