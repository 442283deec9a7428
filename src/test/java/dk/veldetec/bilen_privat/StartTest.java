/*
 * Covers the ways the app can start. A normal start must reach the menu with served texts; it also
 * draws the screen to target/menu.png and prints the visible texts. A first start without a
 * connection is answered by retrying, and a later offline start must build the menu from the saved
 * data file. Answering yes to the first-start question must open My data. Tests stop and restart
 * the server with Backend.stop and Backend.start. Native graphics mode makes drawing produce real
 * pixels.
 */
package dk.veldetec.bilen_privat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.veldetec.bilen_privat.mydata.MyDataFragment;
import dk.veldetec.bilen_privat.util.model.Translation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** Starting the app from its launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public final ExternalResource backend = Backend.running();


    /** The README's start command: leaves the app on the menu, writes target/menu.png and prints its texts. */
    @Test
    public void startsOnTheMenuWithTheServedTranslation() throws Exception {
        MainFragmentActivity main = Host.start(R.id.left_btn);
        Host.click(main.findViewById(R.id.main_overlay_parent_ll));

        TextView myData = (TextView) main.findViewById(R.id.menu_my_data_btn);
        // The default Translation value differs from the served one, so an equal text proves the
        // served data was applied.
        assertNotEquals(new Translation().menuPageMyData, myData.getText().toString());
        assertEquals(App.data.translation.menuPageMyData, myData.getText().toString());
        assertTrue(App.data.getBrandsList().size() > 0);

        View screen = main.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; FileOutputStream fails if the target
        // directory does not exist.
        try (FileOutputStream png = new FileOutputStream("target/menu.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        printTexts(screen);
    }

    /**
     * Walks the tree depth first and prints each text view that isShown, which requires the view
     * and all its ancestors to be visible; subclasses such as buttons are printed too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("screen: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void firstStartWithoutConnectionAsksToTryAgain() throws Exception {
        // Stopped before the splash starts, so the very first load fails.
        Backend.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog noInternet = Host.nextDialog(null);
        // The dialog shows the header in upper case, so the translated header is upper-cased
        // before comparing.
        assertEquals(App.data.translation.utilNoInternetHeader.toUpperCase(),
                ((TextView) noInternet.findViewById(R.id.title_tv)).getText().toString());

        // Restarted before the retry click, so the retry succeeds; the dialog that follows is
        // answered with its left button, as Host.start(R.id.left_btn) answers it.
        Backend.start();
        Host.click(noInternet.findViewById(R.id.right_btn));
        Host.click(Host.nextDialog(noInternet).findViewById(R.id.left_btn));
        MainFragmentActivity main = Host.open(splash);
        assertEquals(App.data.translation.menuPageMyData,
                ((TextView) main.findViewById(R.id.menu_my_data_btn)).getText().toString());
    }

    @Test
    public void laterStartWithoutConnectionOpensTheMenuFromSavedData() throws Exception {
        Host.start(R.id.close_btn); // the X says "later" too, and closes the question
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Waits until the data file is written before the server goes down; otherwise the offline
        // restart would have nothing to load.
        Host.idleUntil(() -> RuntimeEnvironment.getApplication().getFileStreamPath(App.DATA_FILE).exists());
        // Read while the server is still up, so the offline menu is compared with what was served
        // and saved.
        String served = App.data.translation.menuPageMyData;
        Backend.stop();

        ((App) RuntimeEnvironment.getApplication()).onCreate(); // the app's process starts again
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainFragmentActivity main = Host.open(splash);
        assertEquals(served, ((TextView) main.findViewById(R.id.menu_my_data_btn)).getText().toString());
        assertTrue(App.data.getBrandsList().size() > 0);
    }

    @Test
    public void yesToTheFirstStartQuestionOpensMyData() throws Exception {
        MainFragmentActivity main = Host.start(R.id.right_btn);
        // Lets the pending fragment transaction run before the container is inspected.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl) instanceof MyDataFragment);
        assertEquals(App.data.translation.myDataPageNavigationHeader, MainFragmentActivity.topBarTitleTv.getText().toString());
    }
}
