/*
 * Part of the small JSR 135 replacement in stubs/ (see Manager): shadows MicroEmulator's class.
 */
package javax.microedition.media;

public interface Control {
}
