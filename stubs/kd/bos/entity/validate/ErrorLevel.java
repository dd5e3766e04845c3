/*
 * Stand-in for the host platform's message level (the host can't be had here).
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error,
    FatalError
}
