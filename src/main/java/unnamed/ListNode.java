/*
 * Links of a doubly linked list: each node reads and sets its next and previous node.
 */
package unnamed;

public abstract interface ListNode
{
   ListNode getNext();

   void setPrevious(ListNode aNode);

   ListNode getPrevious();

   void setNext(ListNode aNode);
}
