package cn.velverio.component.base;

/**
 * Marks a class whose names must survive obfuscation (e.g. classes with native methods).
 */
public interface IKeepOffConfuse {
}
