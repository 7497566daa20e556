/*
 * Checks that a Filter from SetRemovePredicate.wrap answers true for an item of the set only on
 * its first test, then false, and answers false for an item never added.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SetRemovePredicateTest {

    @Test
    public void itemInTheSetTestsTrueOnceThenFalse() {
        Item item = new Item();
        Set<Item> set = new HashSet<>();
        set.add(item);
        Filter filter = SetRemovePredicate.wrap(set);
        assertTrue(filter.test(item));
        assertFalse(filter.test(item));
        assertFalse(filter.test(new Item()));
    }
}
