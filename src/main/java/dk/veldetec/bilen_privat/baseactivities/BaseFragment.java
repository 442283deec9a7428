package dk.veldetec.bilen_privat.baseactivities;

import dk.taltaren.base.NBaseFragment;

/**
 * The app's screens and reporting steps: each inflates its layout, looks up its views in initResources and
 * fills them in setFragment (see NBaseFragment).
 */
public abstract class BaseFragment extends NBaseFragment {
}
