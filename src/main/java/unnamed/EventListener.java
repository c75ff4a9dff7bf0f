/*
 * Callback interface for events and errors, each tagged with identifiers.
 */
package unnamed;

public interface EventListener {

    public abstract void onEvent(int eventId, int sessionId, Object data);
	public abstract void onError(int sourceId, int code, Object data);
}
