/*
 * Builds a menu screen from the fragment_menu layout. It labels eight buttons with texts from
 * App.data.translation and gives all of them the 'r' font through App.setFont. It also logs an
 * analytics screen view each time the fragment resumes. No click handling is set in this class,
 * and setFragment does nothing.
 */
package dk.veldetec.bilen_privat.menu;

import android.view.View;
import android.widget.Button;

import dk.taltaren.controllers.analytics.NGoogleAnalytics;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;

public class MenuFragment extends BaseFragment{

    /** The TAG. */
    private static String TAG = MenuFragment.class
            .getSimpleName();

    /*
     * (non-Javadoc)
     * @see dk.veldetec.bilen_privat.baseactivities.BaseFragment#getLayoutResource()
     */
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_menu;
    }

    /*
     * (non-Javadoc)
     * @see dk.veldetec.bilen_privat.baseactivities.BaseFragment#onResume()
     */
    @Override
    public void onResume() {
        // The view is tracked on every resume, not only on creation, so coming back to the menu
        // from another screen counts as a new view. The tracking call is made before the base
        // class resumes.
        NGoogleAnalytics.trackView("Hovedmenu");
        super.onResume();
    }
    /*
     * (non-Javadoc)
     * @see dk.veldetec.bilen_privat.baseactivities.BaseFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see dk.veldetec.bilen_privat.baseactivities.BaseFragment#initResources(android.view.View)
     */
    @Override
    public void initResources(View v) {
        // Each lookup is cast straight to Button. If an ID is absent from v, findViewById returns
        // null and the setText calls below throw a NullPointerException.
        Button myDataBtn = (Button) v.findViewById(R.id.menu_my_data_btn);
        Button tipsBtn = (Button) v.findViewById(R.id.menu_tips_btn);
        Button registerBtn = (Button) v.findViewById(R.id.menu_register_btn);
        Button advantagesBtn = (Button) v.findViewById(R.id.menu_advantages_btn);
        Button phonenumbersBtn = (Button) v.findViewById(R.id.menu_phonenumbers_btn);
        Button helpBtn = (Button) v.findViewById(R.id.menu_help_btn);
        Button glassdamageBtn = (Button) v.findViewById(R.id.menu_glassdamage_btn);
        Button findEmergencyBtn = (Button) v.findViewById(R.id.menu_findemergency_btn);
        


        // Labels are read from App.data.translation only when initResources runs, so later changes
        // to the translations are not shown until it runs again.
        myDataBtn.setText(App.data.translation.menuPageMyData);
        tipsBtn.setText(App.data.translation.menuPageCarTips);
        registerBtn.setText(App.data.translation.menuPageRegisterDamage);
        advantagesBtn.setText(App.data.translation.menuPageCarShop);
        phonenumbersBtn.setText(App.data.translation.menuPageImportantNumbers);
        helpBtn.setText(App.data.translation.menuPageBreakdownService);
        glassdamageBtn.setText(App.data.translation.menuPageGlassDamage);
        findEmergencyBtn.setText(App.data.translation.menuPageFindEmergencyRoom);   
        

        // One varargs call sets the 'r' font on all eight buttons, after their texts are in place.
        // A button added to the menu must also be added to this call to get the same font.
        App.setFont('r', myDataBtn, tipsBtn, registerBtn, advantagesBtn, phonenumbersBtn,
                helpBtn, glassdamageBtn, findEmergencyBtn);
    }
    
    @Override
    public void setFragment()
    {
    }



}
