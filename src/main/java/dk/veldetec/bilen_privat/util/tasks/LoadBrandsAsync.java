/*
 * Calls Webservice.getBrands in doInBackground and returns that call's integer result. Any execute
 * arguments are ignored, and the listener is handed unchanged to the NAsyncWithAuthendication
 * constructor.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class LoadBrandsAsync extends NAsyncWithAuthendication {

    public LoadBrandsAsync(NAsyncWithAuthendication.NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().getBrands();
    }
}
