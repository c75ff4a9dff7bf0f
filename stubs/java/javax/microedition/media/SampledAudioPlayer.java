/*
 * Audio device stand-in, part 2: the player MicroEmulator's Manager.createPlayer builds for
 * audio/x-wav, audio/basic and audio/mpeg data. MicroEmulator 2.0.4's own player of this name
 * reports no state (getState is always 0), so a MIDlet that follows MMAPI's states never sees a
 * frame start or end. This one plays the stream through a javax.sound.sampled Clip (on a machine
 * without sound, the silent clip of SilentMixerProvider) and keeps MMAPI's states. It must come
 * before the emulator's jar on the class path.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.microemu.MIDletBridge;

class SampledAudioPlayer implements Player, LineListener {
    private final Vector listeners = new Vector();
    private AudioInputStream stream;
    private Clip clip;
    private String type;
    private long duration = TIME_UNKNOWN;
    private volatile int state = UNREALIZED;

    SampledAudioPlayer() {
    }

    public boolean open(InputStream in, String type) {
        this.type = type;
        try {
            stream = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
            AudioFormat format = stream.getFormat();
            duration = (long) (stream.getFrameLength() * 1000000.0 / format.getFrameRate());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void realize() throws MediaException {
        if (state == CLOSED || stream == null) {
            throw new MediaException("no playable audio");
        }
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state != REALIZED) {
            return;
        }
        try {
            clip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, stream.getFormat()));
            clip.addLineListener(this);
            clip.open(stream);
        } catch (Exception e) {
            throw new MediaException(String.valueOf(e));
        }
        state = PREFETCHED;
    }

    public void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            clip.start();
            fire(PlayerListener.STARTED, new Long(getMediaTime()));
        }
    }

    public void stop() throws MediaException {
        if (state == STARTED) {
            state = PREFETCHED;
            clip.stop();
            fire(PlayerListener.STOPPED, new Long(getMediaTime()));
        }
    }

    /**
     * The clip stopping by itself while started is the end of the media.
     */
    public void update(LineEvent event) {
        if (event.getType() == LineEvent.Type.STOP && state == STARTED) {
            state = PREFETCHED;
            fire(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
        }
    }

    public void deallocate() {
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
            }
        }
        if (state == PREFETCHED) {
            clip.close();
            state = REALIZED;
        }
    }

    public void close() {
        if (state == CLOSED) {
            return;
        }
        deallocate();
        state = CLOSED;
        MIDletBridge.removeMediaPlayer(this);
        fire(PlayerListener.CLOSED, null);
    }

    public long setMediaTime(long now) throws MediaException {
        // With no clip yet, the time is ignored and 0 is returned, where MMAPI throws
        // IllegalStateException for an unrealized or closed player.
        if (clip != null) {
            clip.setMicrosecondPosition(now);
        }
        return getMediaTime();
    }

    public long getMediaTime() {
        return clip == null ? 0 : clip.getMicrosecondPosition();
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
        // Before prefetch the count is ignored, and 0 is not refused with IllegalArgumentException
        // as it is in MMAPI.
        if (clip != null && count != 1) {
            clip.loop(count < 0 ? Clip.LOOP_CONTINUOUSLY : count - 1);
        }
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public Control getControl(String name) {
        return null;
    }

    private void fire(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
