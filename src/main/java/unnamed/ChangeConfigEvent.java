package unnamed;

/** The server changed the fleet's settings (already stored when this is posted). */
public class ChangeConfigEvent {
}
