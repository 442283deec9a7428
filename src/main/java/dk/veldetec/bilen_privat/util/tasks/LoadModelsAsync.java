/*
 * Calls Webservice.getModels for one brand id in doInBackground and returns its integer result.
 * The listener goes to the NAsyncWithAuthendication constructor.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class LoadModelsAsync extends NAsyncWithAuthendication {

    /**
     * Fixed at construction, so execute arguments do not change which brand is requested.
     */
    private String brandId;

    public LoadModelsAsync(String brandId, NAsyncWithAuthendication.NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
        this.brandId = brandId;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().getModels(brandId);
    }
}
