// Stand-in for a sound card: a javax.sound.sampled MixerProvider (registered in META-INF/services)
// whose Clip lines accept any PCM format, play nothing and keep time like a real clip: the position
// grows with wall time while running, and at the end the listeners get STOP. Replaces the host audio
// device this machine lacks (without it AudioSystem.getClip()/getLine fail and MicroEmulator plays no media).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "mnews stubs", "Clips that keep time silently", "1.0") { };
    static final int NS = AudioSystem.NOT_SPECIFIED;
    static final DataLine.Info CLIP = new DataLine.Info(Clip.class, new AudioFormat[] {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, NS, NS, NS, NS, false),
            new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, NS, NS, NS, NS, NS, false)}, NS, NS);
    static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) return MIXER;
        throw new IllegalArgumentException("unknown mixer " + info);
    }

    abstract static class Base implements Line {
        final List<LineListener> listeners = new CopyOnWriteArrayList<>();
        volatile boolean open;
        public void addLineListener(LineListener l) { listeners.add(l); }
        public void removeLineListener(LineListener l) { listeners.remove(l); }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type t) { return false; }
        public Control getControl(Control.Type t) { throw new IllegalArgumentException("no controls"); }
        public boolean isOpen() { return open; }
        public void open() throws LineUnavailableException { open = true; }
        public void close() { open = false; }
        void fire(LineEvent.Type t, long frame) { for (LineListener l : listeners) l.update(new LineEvent(this, t, frame)); }
    }

    static class SilentMixer extends Base implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {CLIP}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info i) { return new Line.Info[0]; }

        public boolean isLineSupported(Line.Info i) {
            if (!i.getLineClass().isAssignableFrom(Clip.class)) return false;
            if (i instanceof DataLine.Info)
                for (AudioFormat f : ((DataLine.Info) i).getFormats())
                    if (!f.getEncoding().toString().startsWith("PCM")) return false;
            return true;
        }

        public Line getLine(Line.Info i) {
            if (!isLineSupported(i)) throw new IllegalArgumentException("unsupported line " + i);
            return new SilentClip();
        }

        public int getMaxLines(Line.Info i) { return isLineSupported(i) ? NS : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    static class SilentClip extends Base implements Clip {
        AudioFormat format;
        long frames, lenUs, posUs, startNs;
        boolean running;
        int loops, gen;

        public Line.Info getLineInfo() { return CLIP; }

        public void open(AudioFormat f, byte[] data, int off, int len) { opened(f, len / Math.max(1, f.getFrameSize())); }

        public void open(AudioInputStream s) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            NewsService.copy(s, b);
            opened(s.getFormat(), b.size() / Math.max(1, s.getFormat().getFrameSize()));
        }

        void opened(AudioFormat f, long n) {
            synchronized (this) {
                format = f; frames = n; posUs = 0; running = false; open = true;
                lenUs = f.getFrameRate() > 0 ? (long) (n * 1e6 / f.getFrameRate()) : 0;
            }
            fire(LineEvent.Type.OPEN, 0);
        }

        float rate() { return format != null && format.getFrameRate() > 0 ? format.getFrameRate() : 1; }

        public synchronized long getMicrosecondPosition() {
            return running ? Math.min(lenUs, posUs + (System.nanoTime() - startNs) / 1000) : posUs;
        }
        public long getLongFramePosition() { return (long) (getMicrosecondPosition() * rate() / 1e6); }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public void setFramePosition(int f) { setMicrosecondPosition((long) (f * 1e6 / rate())); }

        public synchronized void setMicrosecondPosition(long us) {
            posUs = Math.max(0, Math.min(lenUs, us));
            if (running) arm();
        }

        /** Starts timing from posUs; a daemon thread ends this run (unless a newer run replaced it). */
        private void arm() {
            startNs = System.nanoTime();
            final int g = ++gen;
            final long waitMs = (lenUs - posUs + 999) / 1000;
            Thread t = new Thread(() -> ended(g, waitMs), "silent-clip");
            t.setDaemon(true);
            t.start();
        }

        private void ended(int g, long waitMs) {
            try { Thread.sleep(waitMs); } catch (InterruptedException e) { return; }
            synchronized (this) {
                if (g != gen || !running) return;
                if (loops != 0) { if (loops > 0) loops--; posUs = 0; arm(); return; } // loop again from the start
                running = false;
                posUs = lenUs;
            }
            fire(LineEvent.Type.STOP, frames);
        }

        public void start() {
            synchronized (this) { if (!open || running) return; running = true; arm(); }
            fire(LineEvent.Type.START, getLongFramePosition());
        }

        public void stop() {
            synchronized (this) { if (!running) return; posUs = getMicrosecondPosition(); running = false; gen++; }
            fire(LineEvent.Type.STOP, getLongFramePosition());
        }

        public void close() {
            synchronized (this) { if (!open) return; open = running = false; gen++; }
            fire(LineEvent.Type.CLOSE, 0);
        }

        public void loop(int count) {
            synchronized (this) { loops = count; }
            start();
        }

        /**
         * drain() returns at once, unlike a real Clip, whose drain blocks until the queued data
         * has played; here a run ends only when the timer thread from arm() fires STOP.
         */
        public void drain() { }
        public void flush() { }
        public synchronized boolean isRunning() { return running; }
        public boolean isActive() { return isRunning(); }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return (int) Math.min(Integer.MAX_VALUE, frames * (format == null ? 1 : format.getFrameSize())); }
        public int available() { return 0; }
        public float getLevel() { return NS; }
        public int getFrameLength() { return (int) frames; }
        public long getMicrosecondLength() { return lenUs; }
        /**
         * setLoopPoints ignores its arguments, unlike a real Clip, which limits looping to that
         * frame range; here each loop restarts at position 0 and runs to the clip's end.
         */
        public void setLoopPoints(int start, int end) { }
    }
}
