/*
 * Calls Webservice.getRoadhelp in doInBackground, ignoring any execute arguments, and returns its
 * integer result. The listener goes straight to the NAsyncWithAuthendication constructor.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class LoadHelpListAsync extends NAsyncWithAuthendication {

    public LoadHelpListAsync(NAsyncWithAuthendication.NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().getRoadhelp();
    }
}
