/*
 * Draws the two bottom soft-key labels and turns soft-key presses and taps into events. A press or
 * tap resolves to that side's LabelItem, which notifyListeners wraps in an EventMessage for every
 * registered CommandListener in registration order, closing the menu first. Disabling the menu
 * stops both drawing and input handling. As a CommandListener itself, it can relay events from
 * another source to its own listeners.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;

public final class SoftKeyMenu implements CommandListener {

    private boolean open = false;
    private boolean expanded;
    private boolean enabled = true;
    /**
     * Ids 7 and 9 identify these commands; handleKey and handlePointer test for id 9 when closing
     * an open menu.
     */
    private LabelItem menuCommand = new LabelItem(7, "Menu");
    private LabelItem exitCommand = new LabelItem(9, "Hủy");
    private LabelItem leftCommand;
    private LabelItem rightCommand;
    private Vector listeners = new Vector();
    private LabelItem pendingCommand;
    private ItemStyle style = new ItemStyle();

    public void paint(GraphicsContext g){
        if (!enabled) return;
        if (!open) {
            paintSoftKeys(g);
        } else if (!expanded) {
            enabled = true;
            paintSoftKeys(g);
            ((ScrollList) null).paintItems(g);
        } else {
            enabled = true;
            paintSoftKeys(g);
            if (((ScrollList) null).items.size() > 1)
                ((ScrollList) null).paintItems(g);
        }
    }

    /**
     * Works in a bottom strip as tall as the title font plus padding(0); labels sit 3 px above the
     * bottom, the left one padding(1)+3 from the left edge, the right one padding(3)+3 from the
     * right.
     */
    private void paintSoftKeys(GraphicsContext g) {
        if (leftCommand == null && rightCommand == null)
            return;
        g.setClip(0, GameLoop.getInstance().getViewportHeight() - (style.getTitleFont().getHeight() + style.getPadding(0)),
                GameLoop.getInstance().getViewportWidth(), style.getTitleFont().getHeight() + style.getPadding(0));
        // The background is filled only when the style is not transparent; TopUpScreen sets it
        // transparent, so nothing is filled there.
        if (!style.isTransparent()) {
            g.setColor(style.getBackColor());
            g.fillRect(0, GameLoop.getInstance().getViewportHeight() - (style.getTitleFont().getHeight() + style.getPadding(0)),
                    GameLoop.getInstance().getViewportWidth(), style.getTitleFont().getHeight() + style.getPadding(0));
        }
        g.setColor(style.getSelectionColor());
        g.setFont(style.getTitleFont());
        if (leftCommand != null)
            leftCommand.draw(g, style.getPadding(1) + 3, GameLoop.getInstance().getViewportHeight() - 3, Graphics.BOTTOM | Graphics.LEFT);
        if (rightCommand != null)
            rightCommand.draw(g, GameLoop.getInstance().getViewportWidth() - style.getPadding(3) - 3, GameLoop.getInstance().getViewportHeight() - 3, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Returns false when disabled or, with the menu closed, for any key but -32 (left) and -64
     * (right); those two are consumed even when that side has no command.
     */
    public boolean handleKey(int k) {
        if (!enabled) return false;
        if (!open) {
            if (k == -32) {
                if (leftCommand != null) {
                    notifyListeners(leftCommand);
                }
                return true;
            } else if (k == -64) {
                if (rightCommand != null) {
                    notifyListeners(rightCommand);
                }
                return true;
            }
            return false;
        }
        // While open, -64 when expanded or -32 when not expanded closes the menu if that side
        // holds the id 9 command, putting pendingCommand back there; every key counts as consumed.
        switch (k) {
            case -64:
                if (!expanded) {
                    swapCommands();
                } else if (rightCommand != null && rightCommand.getId() == 9) {
                    open = false;
                    rightCommand = pendingCommand;
                }
                return true;
            case -32:
                if (expanded) {
                    swapCommands();
                } else if (leftCommand != null && leftCommand.getId() == 9) {
                    open = false;
                    leftCommand = pendingCommand;
                }
                return true;
            case -16:
                swapCommands();
                return true;
        }
        if (expanded) {
            ((ScrollList) null).handleKey(k);
        } else {
            ((ScrollList) null).handleKey(k);
        }
        return true;
    }

    /**
     * A tap in the soft-key strip becomes the matching key: left if x is within the left label's
     * measured width, right if within that width of the right edge. Any other tap closes an open
     * menu, restoring pendingCommand on the side holding id 9, and returns false so the caller can
     * still handle it.
     */
    public boolean handlePointer(int x, int y){
        if (enabled) {
		    if (y > GameLoop.getInstance().getViewportHeight() - (style.getTitleFont().getHeight() + style.getPadding(0))) {
			    if (leftCommand != null && x < leftCommand.measureWidth(style)) {
                    handleKey(-32);
                    return true;
			    } else if (rightCommand != null && x > GameLoop.getInstance().getViewportWidth() - rightCommand.measureWidth(style)) {
			    	handleKey(-64);
                    return true;
			    }
		    }
		    if (open) {
                if (expanded) {
                    if (rightCommand != null && rightCommand.getId() == 9)
                        rightCommand = pendingCommand;
                } else {
                    if (leftCommand != null && leftCommand.getId() == 9)
                        leftCommand = pendingCommand;
                }
                open = false;
            }
        }
        return false;
    }

    private void swapCommands(){
        notifyListeners(((ScrollList) null).selected);
    }

    /**
     * open is cleared before dispatch so listeners see the menu closed; all listeners share one
     * EventMessage, and one added twice is called twice.
     */
    private void notifyListeners(Object item){
        open = false;
        EventMessage e = new EventMessage(item);
        for (int i = 0; i < listeners.size(); i++) {
            ((CommandListener)listeners.elementAt(i)).onEvent(e);
        }
    }

    public void addListener(CommandListener listener){
        listeners.addElement(listener);
    }

    public boolean isOpen() {
        return open;
    }

	public LabelItem getLeftCommand() {
		return leftCommand;
	}

	public void setLeftCommand(LabelItem leftCommand) {
		this.leftCommand = leftCommand;
	}
	
	public LabelItem getRightCommand() {
		return rightCommand;
	}

	public void setRightCommand(LabelItem rightCommand) {
		this.rightCommand = rightCommand;
	}
	
	public ItemStyle getStyle() {
		return style;
	}
	
	/**
	 * Relays another source's value unchanged, which also closes this menu.
	 */
	public void onEvent(EventMessage msg) {
		notifyListeners(msg.getValue());
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
