package net.quaritor.mobicontrol.util.func.collections;

import net.quaritor.mobicontrol.util.func.functions.Func;

/**
 * Questions asked of every element of an iterable.
 */
public final class FunctionalIterable<T> {
    private final Iterable<T> elements;

    private FunctionalIterable(Iterable<T> elements) {
        this.elements = elements;
    }

    public static <T> FunctionalIterable<T> from(Iterable<T> elements) {
        return new FunctionalIterable<>(elements);
    }

    /**
     * @return true at the first element for which the predicate is true; false for none.
     */
    public boolean any(Func<? super T, Boolean> predicate) {
        for (T element : elements) {
            if (predicate.apply(element)) {
                return true;
            }
        }
        return false;
    }
}
