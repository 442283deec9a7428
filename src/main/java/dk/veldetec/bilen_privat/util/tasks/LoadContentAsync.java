/*
 * Calls Webservice.getContent in doInBackground and returns its integer result. The listener
 * passes to the NAsyncWithAuthendication constructor.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class LoadContentAsync extends NAsyncWithAuthendication {

    LoadContentAsync mLoadContentAsync = this;

    public LoadContentAsync(NAsyncWithAuthendication.NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().getContent();
    }

    /**
     * Only delegates to the superclass, so the result code is handled exactly as in
     * NAsyncWithAuthendication.
     */
    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);
    }


}
