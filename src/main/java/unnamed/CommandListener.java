/*
 * Callback contract through which menus and screens receive dispatched command events.
 */
package unnamed;

public interface CommandListener {

    public void onEvent(EventMessage e);
}
