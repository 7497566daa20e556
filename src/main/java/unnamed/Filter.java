/*
 * Lets callers pass a yes-or-no test over any object.
 */
package unnamed;

/** Tests one object; implemented by {@link SetRemovePredicate}. */
public interface Filter {
    boolean test(Object object);
}
