/*
 * Small replacement for the JSR 135 classes the game uses, shadowing MicroEmulator's, whose MIDI
 * player keeps no volume. Its MIDI player keeps its state, loop count and volume level; there is
 * no audio device here, so it plays nothing aloud.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

/**
 * Only MIDI gets a player, and its stream is never read; a started player stays STARTED, as no end
 * of media is ever reached.
 */
public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("no stream");
        }
        if (!"audio/midi".equals(type)) {
            throw new MediaException("unsupported type " + type);
        }
        return new MidiPlayer();
    }

    private static class MidiPlayer implements Player, VolumeControl {

        private int state = UNREALIZED;
        private int loopCount = 1;
        private int level = 100;

        public void realize() {
            checkOpen();
            if (state < REALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() {
            realize();
            if (state < PREFETCHED) {
                state = PREFETCHED;
            }
        }

        public void start() {
            prefetch();
            state = STARTED;
        }

        public void stop() {
            checkOpen();
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public void close() {
            state = CLOSED;
        }

        public void setLoopCount(int count) {
            checkOpen();
            loopCount = count;
        }

        public int getState() {
            return state;
        }

        public Control getControl(String controlType) {
            checkOpen();
            // Only the bare name matches here; JSR 135 also accepts the fully qualified
            // VolumeControl name, which gives null in this stub.
            return "VolumeControl".equals(controlType) ? this : null;
        }

        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        public int getLevel() {
            return level;
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
        }
    }
}
