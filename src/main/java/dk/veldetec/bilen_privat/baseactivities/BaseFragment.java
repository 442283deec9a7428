package dk.veldetec.bilen_privat.baseactivities;

import dk.taltaren.base.NBaseFragment;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;

/**
 * The app's screens and reporting steps: each inflates its layout, looks up its views in initResources and
 * fills them in setFragment (see NBaseFragment).
 */
public abstract class BaseFragment extends NBaseFragment {

	/** The app's no-internet dialog, while the screen is shown: cancel, or try the loading again. */
	protected void showTryAgainDialog(final Runnable tryAgain) {
		if (getActivity() == null)
			return;
		new TwoButtonsDialog(getActivity(), App.data.translation.utilNoInternetHeader, App.data.translation.utilNoInternetContent,
				App.data.translation.utilNoInternetCancelButton, App.data.translation.utilNoInternetTryAgainButton,
				new NBasicAlertDialog.NBasicAlertDialogListener() {
					@Override
					public void onLeftBtnClicked() {
					}

					@Override
					public void onRightBtnClicked() {
						tryAgain.run();
					}
				});
	}
}
