package net.quaritor.mobicontrol.util.func.functions;

/**
 * A function from one value to another.
 */
public interface Func<I, O> {
    O apply(I input);
}
