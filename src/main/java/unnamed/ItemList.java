/*
 * Tracks the first node, the last node and a count for a doubly linked list whose links live in
 * the nodes themselves, so adding or removing a node touches only its neighbours.
 */
package unnamed;

/**
 * Doubly linked list of ListNode: the screen stack and the rows of a ScrollList. A node belongs
 * to one list at a time.
 */
public final class ItemList {
    private ListNode first;
    private ListNode last;
    private int size;

    /**
     * Appends at the end and overwrites the node's own links, so the node must not already sit in
     * a list.
     */
    public final void add(ListNode node) {
        node.setPrevious(this.last);
        node.setNext(null);
        if (this.last == null) {
            this.first = node;
        } else {
            this.last.setNext(node);
        }
        this.last = node;
        this.size++;
    }

    public final void remove(ListNode node) {
        ListNode before = node.getPrevious();
        ListNode after = node.getNext();
        // A node with no previous node that is not first is treated as outside this list and
        // ignored, so size stays unchanged.
        if (before == null && this.first != node) {
            return;
        }
        if (before == null) {
            this.first = after;
        } else {
            before.setNext(after);
        }
        if (after == null) {
            this.last = before;
        } else {
            after.setPrevious(before);
        }
        // Clearing the links lets the node be added again and makes a second remove a no-op.
        node.setNext(null);
        node.setPrevious(null);
        this.size--;
    }

    public final ListNode getFirst() {
        return this.first;
    }

    public final ListNode getLast() {
        return this.last;
    }

    public final int size() {
        return this.size;
    }

    public final void clear() {
        while (this.first != null) {
            remove(this.first);
        }
    }
}
