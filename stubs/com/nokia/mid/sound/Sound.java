/*
 * Plain stand-in for Nokia's tone and sample player, which no registry serves; these machines
 * have no speaker, so nothing is heard: a play ends at once, and each change of state is told to
 * the listener. Only what the game uses.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
        setState(SOUND_PLAYING);
        setState(SOUND_STOPPED);
    }

    public void stop() {
        if (state == SOUND_PLAYING) {
            setState(SOUND_STOPPED);
        }
    }

    public void release() {
        stop();
    }

    public int getState() {
        return state;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            listener.soundStateChanged(this, newState);
        }
    }
}
