/*
 * Sends the allow flag through Webservice.postAllowContact in doInBackground and returns its
 * integer result. The listener goes to the NAsyncWithAuthendication constructor.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class PostAllowContactAsync extends NAsyncWithAuthendication {

    /**
     * The false default is always overwritten by the constructor argument.
     */
    private boolean allow = false;

    public PostAllowContactAsync(boolean allow, NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
        super(mNAsyncWithAuthendicationListener);
        this.allow = allow;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().postAllowContact(allow);
    }
}
