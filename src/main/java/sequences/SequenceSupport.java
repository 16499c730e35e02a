/*
 * Declares an empty abstract class that has no members or behavior.
 */
package sequences;

public abstract class SequenceSupport {}
