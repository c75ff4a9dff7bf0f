/*
 * Keeps a stack of screens for navigation, with a main menu at the bottom, and hands out one
 * lazily built instance of each reusable screen type. Callers push a screen to go forward and pop
 * to go back. Each push and pop asks the GameLoop to switch to whatever is then on top, with a
 * slide direction. Every screen here is created at the GameLoop's viewport size, so the GameLoop
 * must exist before this class is first used or any getter is called.
 */
package com.talsavel.mnews;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.Screen;

import unnamed.ArticleDetailScreen;
import unnamed.ArticleView;
import unnamed.BaseCanvas;
import unnamed.CategoryScreen;
import unnamed.DialogScreen;
import unnamed.ImageViewer;
import unnamed.ListNode;
import unnamed.MainMenuScreen;
import unnamed.PanelScreen;
import unnamed.ItemList;
import unnamed.SplashScreen;

public final class ScreenManager {
    /**
     * Created eagerly when the class is first initialized, so the constructor's GameLoop calls run
     * at that moment.
     */
    private static ScreenManager instance = new ScreenManager();
    private ItemList screenStack = new ItemList();
    private ImageViewer imageViewer;
    private CategoryScreen categoryScreen;
    private PanelScreen panelScreen;
    private ArticleView articleView;
    private ArticleDetailScreen articleDetailScreen;
    private DialogScreen dialogScreen;

    private ScreenManager() {
        // Root screen — never cleaned up
        this.screenStack.add(new MainMenuScreen(
                GameLoop.getInstance().getViewportWidth(),
                GameLoop.getInstance().getViewportHeight()));
    }

    /**
     * Returns a new splash screen on each call and does not put it on the stack; AppLoop passes it
     * to setNextScreen as the first screen.
     */
    public static Screen createScreen() {
        return new SplashScreen(
                GameLoop.getInstance().getViewportWidth(),
                GameLoop.getInstance().getViewportHeight());
    }

    /**
     * The element added last is the screen on show.
     */
    private Screen topScreen() {
        return (Screen) this.screenStack.getLast();
    }

    /**
     * The node is added before switchScreen so that topScreen returns it. The direction sets where
     * the new screen slides in from: with 1 it starts one screen width to the right.
     */
    public final void push(ListNode node, int direction) {
        this.screenStack.add(node);
        GameLoop.getInstance().switchScreen(this.topScreen(), direction);
    }

    /**
     * The switch happens before release, so the released screen is no longer the switch target.
     * The cached CategoryScreen is never released, because getCategoryScreen hands it out again.
     */
    public final void pop(boolean release, int direction) {
        BaseCanvas top = (BaseCanvas) this.screenStack.getLast();
        this.screenStack.remove(top);
        GameLoop.getInstance().switchScreen(this.topScreen(), direction);
        if (release && top != this.categoryScreen) {
            top.release();
            System.gc();
        }
    }

    /**
     * Removes the top two screens and switches to the one now beneath them with direction 0, which
     * starts it one screen width to the left.
     */
    public final void popTwo(boolean release, int direction) {
        BaseCanvas top = (BaseCanvas) this.screenStack.getLast();
        this.screenStack.remove(top);
        BaseCanvas next = (BaseCanvas) this.screenStack.getLast();
        this.screenStack.remove(next);
        GameLoop.getInstance().switchScreen(this.topScreen(), 0);
    }

    /**
     * Switches to the root first, then removes everything above it until only the main menu is
     * left.
     */
    public final void popToRoot(boolean release, int direction) {
        GameLoop.getInstance().switchScreen((Screen) this.screenStack.getFirst(), 1);

        while (this.screenStack.size() > 1) {
            boolean releaseScreen = false;
            BaseCanvas top = (BaseCanvas) this.screenStack.getLast();
            this.screenStack.remove(top);
            if (releaseScreen) {
                if (top != this.categoryScreen) {
                    top.release();
                }

                System.gc();
            }
        }
    }

    public static ScreenManager getInstance() {
        return instance;
    }

    /**
     * Created once and reused; pop never releases this instance, so the same object can be pushed
     * again later.
     */
    public final CategoryScreen getCategoryScreen() {
        if (this.categoryScreen == null) {
            this.categoryScreen = new CategoryScreen(
                    GameLoop.getInstance().getViewportWidth(),
                    GameLoop.getInstance().getViewportHeight());
        }

        return this.categoryScreen;
    }

    /**
     * Like the other getters, it builds the screen at the viewport size of its first call. The
     * GameLoop resizes a screen to the current viewport each time it becomes the current screen.
     */
    public final PanelScreen getPanelScreen() {
        if (this.panelScreen == null) {
            this.panelScreen = new PanelScreen(
                    GameLoop.getInstance().getViewportWidth(),
                    GameLoop.getInstance().getViewportHeight());
        }

        return this.panelScreen;
    }

    public final ArticleView getArticleView() {
        if (this.articleView == null) {
            this.articleView = new ArticleView(
                    GameLoop.getInstance().getViewportWidth(),
                    GameLoop.getInstance().getViewportHeight());
        }

        return this.articleView;
    }

    public final ArticleDetailScreen getArticleDetailScreen() {
        if (this.articleDetailScreen == null) {
            this.articleDetailScreen = new ArticleDetailScreen(
                    GameLoop.getInstance().getViewportWidth(),
                    GameLoop.getInstance().getViewportHeight());
        }

        return this.articleDetailScreen;
    }

    public final DialogScreen getDialogScreen() {
        if (this.dialogScreen == null) {
            this.dialogScreen = new DialogScreen(
                    GameLoop.getInstance().getViewportWidth(),
                    GameLoop.getInstance().getViewportHeight());
        }

        return this.dialogScreen;
    }

    public final ImageViewer getImageViewer() {
        if (this.imageViewer == null) {
            this.imageViewer = new ImageViewer(
                    GameLoop.getInstance().getViewportWidth(),
                    GameLoop.getInstance().getViewportHeight());
        }

        return this.imageViewer;
    }
}
