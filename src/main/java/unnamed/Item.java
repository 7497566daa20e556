package unnamed;

/** The type of the items a {@link SetRemovePredicate} set holds. */
public class Item {
}
