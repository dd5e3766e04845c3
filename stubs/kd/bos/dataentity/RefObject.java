/*
 * Stand-in for the host platform's out-parameter holder (the host can't be had here).
 */
package kd.bos.dataentity;

public class RefObject<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
