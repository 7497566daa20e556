package unnamed;

/** An answer of the fleet server's map services: a {@link DirectionResponse} or a {@link GeocodeResponse}. */
public abstract class DirectionResult {
}
