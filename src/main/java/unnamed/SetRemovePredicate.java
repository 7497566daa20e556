/*
 * Wraps a set of items as a filter whose test removes the tested object, so each present item
 * passes once.
 */
package unnamed;

import java.util.Set;

/**
 * A {@link Filter} implementation that delegates to {@link Set#remove(Object)}.
 */
public final class SetRemovePredicate implements Filter {

    private final Set<Item> set;

    private SetRemovePredicate(Set<Item> set) {
        this.set = set;
    }

    public static Filter wrap(Set<Item> set) {
        return new SetRemovePredicate(set);
    }

    @Override
    public boolean test(Object object) {
        // A non-Item argument throws ClassCastException; a repeat test fails once the item is
        // removed.
        return this.set.remove((Item) object);
    }
}
