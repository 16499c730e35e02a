/*
 * Declares an empty abstract class with no members or behavior.
 */
package cn.velverio.component.log;

public abstract class LogBase {
}
