package dk.veldetec.bilen_privat.util.interfaces;

/**
 * Interface that sends the upload progress back to the caller
 */

public interface UploadDataProgress {
	/**
	 * Receives the current progress of an upload each time it changes.
	 */
	public void progress(int progress);
}
