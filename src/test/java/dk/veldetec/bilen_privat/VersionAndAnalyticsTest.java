/*
 * Checks what resuming writes to the log: crash and update registration at most once per 24 hours,
 * plus analytics for the activity start and screen views. It also checks the codes that Webservice
 * returns when there is no connection, an HTTP 404 or an answer that cannot be parsed. The log
 * counts cover everything logged in this process since the logs were last reset.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;

import dk.taltaren.webservice.NWebserviceConstants;
import dk.veldetec.bilen_privat.util.webservice.Webservice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VersionAndAnalyticsTest {
    @Rule
    public final ExternalResource backend = Backend.running();


    @Test
    public void resumingChecksForCrashesAndUpdatesOnceADay() {
        ShadowSystemClock.advanceBy(Duration.ofDays(2)); // past a check made by an earlier test in this process
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // setup already resumed once, so this is the second resume: the screen view is logged
        // twice but registration only once.
        controller.pause().resume();
        String appId = App.getInstance().HOCKEY_API;
        assertEquals(1, logged("HockeyApp", "CrashManager.register " + appId));
        assertEquals(1, logged("HockeyApp", "UpdateManager.register " + appId));
        assertEquals(1, logged("GAV2", "activityStart " + MainFragmentActivity.class.getName()));
        assertEquals(2, logged("GAV2", "view Hovedmenu"));

        // After 24 more hours the next resume registers again, bringing that count to 2.
        ShadowSystemClock.advanceBy(Duration.ofHours(24));
        controller.pause().resume();
        assertEquals(2, logged("HockeyApp", "CrashManager.register " + appId));
    }

    @Test
    public void webserviceCodesAndErrorReports() throws Exception {
        Backend.stop();
        Webservice webservice = Webservice.getInstance();
        assertEquals("no connection", NWebserviceConstants.CONNECTION_ERROR, webservice.getBrands());

        Backend.start();
        // A path the local server does not have; the HTTP status 404 comes back as the result, and
        // the brands list stays empty.
        App.getInstance().WEBSERVICE_URL = "http://127.0.0.1:8089/api/missing/";
        assertEquals(404, webservice.getBrands());
        assertEquals(0, App.data.getBrandsList().size());

        // A PNG served in place of the translation gives bytes the parser cannot read, and
        // getTranslation returns 998.
        App.getInstance().TRANSLATION_URL = "http://127.0.0.1:8089/logos/translation.png";
        assertEquals("an answer the parser can't read", 998, webservice.getTranslation());
        // Exactly one analytics entry mentions getTranslations.
        assertEquals(1, ShadowLog.getLogsForTag("GAV2").stream().filter(log -> log.msg.contains("getTranslations")).count());
    }

    /**
     * Counts entries whose message equals the text exactly, not ones that merely contain it.
     */
    private static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }
}
