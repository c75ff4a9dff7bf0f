/*
 * Holds one value, set once, that event handlers read through getValue.
 */
package unnamed;

public final class EventMessage {
	private Object value;

	public EventMessage(Object value) {
		this.value = value;
	}

	public final Object getValue() {
		return this.value;
	}
}
