/*
 * A single undo callback carrying a boolean flag whose meaning the implementer decides.
 */
package dk.taltaren.features.touchpaint;

public interface NTouchPointUndoRedoListener 
{
	public void undo(boolean undoFlag);
}
