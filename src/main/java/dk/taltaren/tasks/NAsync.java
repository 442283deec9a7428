package dk.taltaren.tasks;

import android.os.AsyncTask;

/**
 * A background task that returns a webservice code; the subclass decides what to do with it.
 */
public abstract class NAsync extends AsyncTask<String, Void, Integer> {
}
