/*
 * Calls Webservice.getCompaniesTypes in doInBackground and returns its integer result unchanged.
 * The listener goes straight to the NAsyncWithAuthendication constructor, and this class adds
 * nothing else.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class LoadCompaniesAsync extends NAsyncWithAuthendication {

    public LoadCompaniesAsync(NAsyncWithAuthendication.NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
    }

    /**
     * The varargs params are ignored, so callers need pass none.
     */
    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().getCompaniesTypes();
    }
}
