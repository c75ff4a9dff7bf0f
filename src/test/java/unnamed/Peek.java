package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

/** Reads and sets private state of the app's objects for the tests. */
public final class Peek {
    private Peek() {
    }

    /** The field name of target, or the static field when target is a Class. */
    public static Object get(Object target, String name) throws Exception {
        // A Class target reads a static field, so the receiver passed is null.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        // For a static field the receiver is ignored, so a Class target works here too.
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        boolean statics = target instanceof Class;
        // getDeclaredField sees only one class's own fields, so the loop walks up the superclasses
        // until one declares name.
        for (Class c = statics ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The shared load bar, read without getInstance (which would rebind its callback). */
    public static LoadScreen bar() throws Exception {
        // Reads the static field directly, so the callback the current load set stays in place.
        return (LoadScreen) get(LoadScreen.class, "instance");
    }

    /**
     * The text a widget shows: its wrapped lines joined again without the "$" (title font) marks,
     * a "#" paragraph break as a space, whitespace collapsed.
     */
    public static String text(ScrollableText t) throws Exception {
        StringBuffer b = new StringBuffer();
        Vector lines = (Vector) get(t, "lines");
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.elementAt(i));
            // A "#" line becomes a space, so the paragraphs do not run together.
            b.append("#".equals(line) ? " " : line.startsWith("$") ? line.substring(1) : line);
        }
        return norm(b.toString());
    }

    /** The text of the dialog shown over screen; null when none is shown. */
    public static String dialog(BaseCanvas screen) throws Exception {
        return screen.dialogShown ? text(screen.dialog) : null;
    }

    public static String norm(String s) {
        // Collapses every whitespace run to one space and trims both ends.
        return s.replaceAll("\\s+", " ").trim();
    }
}
