/*
 * Two callbacks an implementer supplies to start and stop progress indication.
 */
package dk.taltaren.features.touchpaint;

public interface NTouchPaintFloodFillProgressListener 
{
	public void stopProgress();
	public void startProgress();
}
