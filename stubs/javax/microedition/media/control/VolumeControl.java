/*
 * Part of the small JSR 135 replacement in stubs/ (see Manager): shadows MicroEmulator's class,
 * whose MIDI player ignores setLevel and answers getLevel with 0.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    int setLevel(int level);

    int getLevel();
}
