/*
 * Declares an abstract subclass of SequenceSupport that adds no members.
 */
package sequences;

public abstract class SequenceBase extends SequenceSupport {}
