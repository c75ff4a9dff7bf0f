/*
 * Keeps Label items in an ItemList chain, stacks them vertically and paints the part inside the
 * window, with the selected one highlighted. reset lays the items out and sets maxValue; keys,
 * taps and drags move the selection and value, and set scrollDelta so paintItems eases each jump.
 * The optional CommandListener gets an EventMessage for the selection on a select key or on a tap
 * without dragging. selectItemAt, handlePointerDragged and handlePointerReleased share pointerY
 * and dragging and are meant to run in that order for one gesture.
 */
package unnamed;

import org.talsavel.framework.core.GraphicsContext;

/**
 * Vertical list of Label nodes drawn inside a clipped, visible area; value is the
 * content y shown at the top, and scrollDelta is a short-lived extra offset that halves on each
 * paint to animate a jump.
 */
public class ScrollList
   extends ProgressBar
{
   private CommandListener listener;
   public ItemList items;
   /**
    * The highlighted item; the first item added becomes it.
    */
   public Label selected;

   /**
    * When true, reset scrolls so the selection is fully in view.
    */
   private boolean keepSelectionVisible = true;

   private int unusedOffset = 0;
   private int scrollDelta = 0;
   private int lastPosition = 0;
   /**
    * When true, reset numbers items as "1. ", "2. " and so on.
    */
   private boolean showIndex = true;
   private boolean drawSeparators = false;
   private boolean scrollLocked = false;

   public ScrollList()
   {
      this(null);
   }

   public ScrollList(CommandListener listener)
   {
      this.listener = listener;
      items = new ItemList();
   }

   /**
    * Every add relays out the whole list, so adding n items costs time proportional to n squared.
    */
   public void addItem(Label element)
   {
      if (selected == null)
      {
         selected = element;
      }
      items.add(element);
      reset();
   }

   /**
    * Returns to the first item and the top of the list.
    */
   public final void resetSelection()
   {
      selected = (Label)items.getFirst();
      value = 0;
      computeThumb();
   }

   private int pointerY = 0;
   /**
    * Set by a drag step so the release is not treated as a tap.
    */
   private boolean dragging = false;

   public final void paintItems(GraphicsContext g)
   {
      Label l = null;
      // Clip starts as the padded content area; an opaque list widens it to the full bounds to
      // paint its background.
      g.setClip(x + style.getPadding(1), y + style.getPadding(0), width - (style.getPadding(3) + style.getPadding(1)), height - (style.getPadding(0) + style.getPadding(2)));

      if(!style.isTransparent())
      {
         g.setClip(x, y, width, height);
         paintBackground(g);
      }
      // Maps content y to screen y: a label at content y ly is drawn at y + top padding + ly -
      // value - scrollDelta. With y 40, padding 5 and value 100, a label at 130 is drawn at 75.
      g.translate(0, y - value - scrollDelta + style.getPadding(0));

      int index = 0;
      l = (Label)this.items.getFirst();
      while (l != null)
      {
         index++;
         // Labels entirely above the window are skipped, and the loop stops at the first label
         // starting below value + y + height.
         if (l.getY() + l.getHeight() >= value + this.scrollDelta)
         {
            if (l.getY() > value + y + height)
            {
               break;
            }
            // index also counts skipped labels, so it is the 1-based list position.
            l.paint(g, l == this.selected, index);
            if (this.drawSeparators)
            {
               g.setColor(0xC7EEEE);
               g.drawLine(x, l.getY() + l.getHeight(), x + width, l.getY() + l.getHeight());
            }
         }
         l = (Label)l.getNext();
      }

      g.translate(0, -y + value + scrollDelta - style.getPadding(0));

      // Halving after each paint eases the animation offset toward 0.
      scrollDelta /= 2;
      g.setClip(x, y, width, height);
      paintDefault(g);
   }

   public void paintBackground(GraphicsContext g)
   {
      g.setColor(style.getBackColor());
      g.fillRect(x, y, width, height);
   }

   /**
    * Stacks labels top to bottom, relabels them when numbering is on, updates maxValue and
    * clamps scrolling so the selection stays visible.
    */
   public final void reset()
   {
      Label l = null;
      int totalHeight = 0;
      int cnt = 0;
      ListNode node = items.getFirst();
      while (node != null)
      {
         l = (Label)node;

         // A label's y is the sum of earlier label heights plus its own top margin; totalHeight
         // grows only by getHeight.
         l.setY(totalHeight + l.getStyle().getMargin(0));
         l.setX(x + style.getPadding(1));
         l.setWidth(width - (style.getMargin(1) + style.getMargin(3)));

         if (this.showIndex)
         {
            // The text is rebuilt from getValue each time, so repeated resets do not stack
            // numbers.
            l.setText(++cnt + ". " + (l.getValue().toString()));
         }

         totalHeight += l.getHeight();

         node = node.getNext();
      }
      maxValue = totalHeight;

      // Example: height 100, value 0, selection at y 90 and 30 high: bottom 120 exceeds 100, so
      // value becomes 20.
      if (this.selected != null && this.keepSelectionVisible)
      {
         int bottom = this.selected.getY() + this.selected.getHeight();

         if (this.selected.getY() + this.selected.getHeight() > value + this.height)
         {
            this.value = bottom - this.height;
         }
         else if (this.selected.getY() < value)
         {
            this.value = this.selected.getY();
         }
      }
      // Scrolling and the bar are used only when content is taller than the window; otherwise
      // value returns to 0.
      if (maxValue > height)
      {
         visible = true;
         computeThumb();
      }
      else
      {
         value = 0;
         visible = false;
      }
   }

   public final int getContentHeight()
   {
      return maxValue;
   }

   /**
    * Index 0 or below gives the first item and an index past the end gives the last; the walk from
    * the head is linear.
    */
   public final Label getItem(int index)
   {
      if (index <= 0)
      {
         return (Label)this.items.getFirst();
      }

      int cnt = 0;
      ListNode n = this.items.getFirst();
      while (n != null)
      {
         if (cnt == index)
         {
            return (Label)n;
         }
         cnt++;
         n = n.getNext();
      }
      return (Label)this.items.getLast();
   }

   public final boolean handleKey(int keyCode)
   {
      // Returns false when the key was used; with no selection, like an unknown key, it returns
      // true.
      if (selected == null)
      {
         return true;
      }

      // move the selection down, wrapping to the first item
      if (keyCode == -2)
      {
         if (selected.getNext() != null)
         {
            selected = (Label)selected.getNext();
            selected.onFocus();
            int bottom = selected.getY() + selected.getHeight();

            // When the new selection's bottom passes the padded window bottom, value moves by the
            // overshoot plus the following item's height so that item shows too, and scrollDelta
            // holds the overshoot back for the animation. Example: value 0, height 100, padding 5
            // and 5, bottom 105: diff is 15.
            if (bottom > (value + height - (style.getPadding(0) + style.getPadding(2))))
            {
               int diff = bottom - (value + height - (style.getPadding(0) + style.getPadding(2)));
               value += diff;
               scrollDelta = -diff;
               if (selected.getNext() != null)
               {
                  value += ((Label)selected.getNext()).getHeight();
               }
            }
            else if (selected.getNext() != null && ((Label)selected.getNext()).getY() >= value + height)
            {
               scrollDelta = -((Label)selected.getNext()).getHeight();
               value += ((Label)selected.getNext()).getHeight();
            }
         }
         else
         {
            // When the old selection ended below the first screen, scrollDelta is set to its
            // height for the jump back to the top.
            if (selected.getY() + selected.getHeight() > height)
            {
               scrollDelta = selected.getHeight();
            }
            selected = (Label)items.getFirst();
            selected.onFocus();
            value = 0;
         }

         computeThumb();
         return false;
      }
      // move the selection up, wrapping to the last item
      else if (keyCode == -1)
      {
         if (selected.getY() >= value)
         {
            if (selected.getPrevious() != null)
            {
               selected = (Label)selected.getPrevious();
               selected.onFocus();
               // Mirrors moving down: value drops to the new selection's y and further by the
               // previous item's height.
               if (selected.getY() < value + style.getPadding(0))
               {
                  int diff = value - selected.getY();
                  value -= diff;
                  scrollDelta = diff;
                  if (selected.getPrevious() != null)
                  {
                     value -= ((Label)selected.getPrevious()).getHeight();
                  }
               }
               else if (selected.getPrevious() != null && ((Label)selected.getPrevious()).getY() < value)
               {
                  scrollDelta = value - ((Label)selected.getPrevious()).getY();
                  value -= (value - ((Label)selected.getPrevious()).getY());
               }
            }
            else
            {
               // Wrapping to the last item sets value to its bottom plus vertical padding minus
               // height; a bottom of 300, padding 10 and height 100 give value 210.
               selected = (Label)items.getLast();
               selected.onFocus();
               if (maxValue > height)
               {
                  value = y + maxValue - height;
                  value -= y + maxValue - (selected.getY() + selected.getHeight()) - (style.getPadding(0) + style.getPadding(2));
                  scrollDelta = -(y + maxValue - (selected.getY() + selected.getHeight()) - (style.getPadding(0) + style.getPadding(2)));
               }
               else
               {
                  value = 0;
               }
            }
         }

         computeThumb();
         return false;
      }
      // fire the selected item
      else if ((keyCode == -16) || (keyCode == -4194304))
      {
         // Either select code fires the selection; the key is consumed even with no listener.
         if (listener != null)
         {
            listener.onEvent(new EventMessage(selected));
         }
         return false;
      }

      return true;
   }

   /**
    * A drag step: scrolls by how far the pointer moved since the last call; pointerY of 0 means
    * there is no earlier point yet.
    */
   public final boolean handlePointerDragged(int y)
   {
      dragging = true;

      if (pointerY > 0)
      {
         scrollDelta = y - pointerY;
         value -= (y - pointerY);
      }
      pointerY = y;
      computeThumb();
      return true;
   }

   /**
    * Starts a gesture: records y, clears dragging, then selects the label under the point; label
    * edges are exclusive.
    */
   public final boolean selectItemAt(int x, int y)
   {
      pointerY = y;
      dragging = false;

      if (y < this.y || y > this.y + height || x < this.x || x > this.x + width)
      {
         return false;
      }

      // Screen y to content y: list y 40, value 100 and a tap at 70 give 130.
      int cy = y - this.y + value;

      Label l = null;
      ListNode n = this.items.getFirst();
      while (n != null)
      {
         l = (Label)n;
         int ly = l.getY();

         if (cy > ly
            && cy < ly + l.getHeight()
            && x > l.getX()
            && x < l.getX() + l.getWidth())
         {
            selected = l;
            if (selected != null)
            {
               selected.onFocus();
            }
            return true;
         }

         n = n.getNext();
      }

      return false;
   }

   public final boolean handlePointerReleased(int x, int y)
   {
      Label l = null;
      // The final drag step is applied from the release point.
      if (dragging && pointerY > 0)
      {
         scrollDelta = y - pointerY;
         value -= y - pointerY;
      }
      pointerY = 0;

      // Bounce back: above the top value returns to 0; past the end it is pulled back so the
      // content end meets the padded bottom. scrollDelta keeps the difference so the snap
      // animates.
      if (value < 0)
      {
         scrollDelta = value;
         value = 0;
      }
      else if (value > 0)
      {
         if (maxValue < height)
         {
            scrollDelta = value;
            value = 0;
         }
         else if (value + height > maxValue)
         {
            int diff = maxValue - (value + height - (style.getPadding(0) + style.getPadding(2)));
            value += diff;
            scrollDelta = -diff;
         }
      }
      computeThumb();

      // Released outside the list, a finished drag still counts as handled.
      if (y < this.y || y > this.y + height || x < this.x || x > this.x + width)
      {
         if (dragging)
         {
            dragging = false;
            return true;
         }
         else
         {
            return false;
         }
      }
      int cy = y - this.y + value;

      ListNode n = this.items.getFirst();
      while (n != null)
      {
         l = (Label)n;
         int ly = l.getY();
         if (cy > ly
            && cy < ly + l.getHeight()
            && x > l.getX()
            && x < l.getX() + l.getWidth())
         {
            // Only a tap without dragging fires, and it fires the item chosen by selectItemAt.
            if (!dragging)
            {
               dragging = false;
               if (listener != null)
               {
                  listener.onEvent(new EventMessage(selected));
               }
            }
            return true;
         }
         n = n.getNext();
      }

      return false;
   }

   public final void showSeparators(boolean aDrawSeparators)
   {
      this.drawSeparators = aDrawSeparators;
   }
}
