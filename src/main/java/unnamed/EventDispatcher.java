/*
 * Keeps listeners in a Vector and forwards each event, with its two ints and an optional value, to
 * all of them in the order they were added.
 */
package unnamed;

import java.util.Vector;

public final class EventDispatcher  
{
    private Vector listeners;
    private Object tag = null;

    public EventDispatcher()
    {
        listeners = new Vector();
    }

    public final void addListener(EventListener listener)
    {
        // Removing first prevents duplicates; adding an existing listener moves it to the end of
        // the call order.
        listeners.removeElement(listener);
        listeners.addElement(listener);
    }

    public final void fireEvent(int what, int arg)
    {
        // Size is read once, so a listener added during dispatch is not called this round.
        for (int i = 0, size = listeners.size(); i < size; i++)
        {
            EventListener listener = (EventListener)listeners.elementAt(i);
            listener.onEvent(what, arg, null);
        }
    }

    public final void fireEventWith(int what, int arg, Object valueObj)
    {
        for (int i = 0, size = listeners.size(); i < size; i++)
        {
            EventListener listener = (EventListener)listeners.elementAt(i);
            listener.onEvent(what, arg, valueObj);
        }
    }
}
