/*
 * Calls App.loadWebserviceDataWithCountry in doInBackground rather than a Webservice method, and
 * returns its integer result. The listener goes to the NAsyncWithAuthendication constructor.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.App;

public class LoadTranslationsAsync extends NAsyncWithAuthendication {

    public LoadTranslationsAsync(NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return App.loadWebserviceDataWithCountry();
    }
}
