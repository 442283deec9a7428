/*
 * Two callbacks an implementer supplies to start and stop sound.
 */
package dk.taltaren.features.touchpaint;

public interface NTouchPointSoundListener 
{
	public void startSound();
	public void stopSound();
}
