package unnamed;

/**
 * Receives events from menus and screens.
 */
public interface EventListener2 {

    public void onEvent(EventMessage e);
}
