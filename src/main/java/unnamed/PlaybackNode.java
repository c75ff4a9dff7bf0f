package unnamed;

/**
 * A timed entry of a scenario, linked to its neighbours of the same kind; times are in
 * microseconds.
 */
public class PlaybackNode implements ListNode {
	private final long startTime;
	private final long endTime;
	/**
	 * Null for image nodes.
	 */
	private final String text;
	private ListNode next;
	private ListNode previous;

	/**
	 * Package-private: nodes are built by Scenario. For example, a start of 1500 ms in the
	 * document is stored as 1500000.
	 */
	PlaybackNode(long startTime, long endTime, String text) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.text = text;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final long getEndTime() {
		return endTime;
	}

	/**
	 * The subtitle shown while the node plays.
	 */
	public final String getText() {
		return text;
	}

	public final ListNode getNext() {
		return next;
	}

	public final void setNext(ListNode aNode) {
		next = aNode;
	}

	public final ListNode getPrevious() {
		return previous;
	}

	public final void setPrevious(ListNode aNode) {
		previous = aNode;
	}
}
