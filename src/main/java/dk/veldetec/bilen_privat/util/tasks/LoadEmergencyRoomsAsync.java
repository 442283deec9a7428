/*
 * Calls Webservice.getEmergencyRooms in doInBackground, then onPostExecute uses
 * NWebserviceConstants.isApiSuccess to send the returned code to the listener's onSuccess or
 * onError. It extends NAsync and keeps the listener itself, where the NAsyncWithAuthendication
 * tasks pass it to their superclass.
 */
package dk.veldetec.bilen_privat.util.tasks;

import dk.taltaren.tasks.NAsync;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

public class LoadEmergencyRoomsAsync extends NAsync {

    private NApiAsyncListener mNApiAsyncListener;

    public LoadEmergencyRoomsAsync(NApiAsyncListener mNApiAsyncListener) {
        this.mNApiAsyncListener = mNApiAsyncListener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return Webservice.getInstance().getEmergencyRooms();
    }

    /**
     * Empty and without a super call, so no base pre-execute step runs.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Integer code) {
        // A null listener is allowed, and the result code is then dropped.
        if (mNApiAsyncListener != null) {
            if (NWebserviceConstants.isApiSuccess(code)) {
                mNApiAsyncListener.onSuccess(code);
            } else {
                mNApiAsyncListener.onError(code);
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }
}
