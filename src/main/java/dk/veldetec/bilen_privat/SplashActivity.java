package dk.veldetec.bilen_privat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;
import dk.veldetec.bilen_privat.util.tasks.LoadBrandsAsync;
import dk.veldetec.bilen_privat.util.tasks.LoadCompaniesAsync;
import dk.veldetec.bilen_privat.util.tasks.LoadContactsListAsync;
import dk.veldetec.bilen_privat.util.tasks.LoadContentAsync;
import dk.veldetec.bilen_privat.util.tasks.LoadCrashTypesListAsync;
import dk.veldetec.bilen_privat.util.tasks.LoadGlassAsync;
import dk.veldetec.bilen_privat.util.tasks.LoadTranslationsAsync;

/**
 * Starts the app: loads the translation and the data the screens show, then opens the menu.
 */
public class SplashActivity extends Activity {

	private int loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadTranslation();
	}

	private void loadTranslation() {
		new LoadTranslationsAsync(new Listener() {
			@Override
			public void onSuccess(int code) {
				loadContent();
			}

			@Override
			public void onFailure() {
				// Without a connection the app starts only with what an earlier start saved
				if (getFileStreamPath(App.DATA_FILE).exists())
					openMenu();
				else
					showNoInternetDialog();
			}
		}).execute();
	}

	/** Loads the data that the screens read but don't load themselves. */
	private void loadContent() {
		Listener listener = new Listener() {
			@Override
			public void onAlways() {
				if (--loading == 0) {
					App.saveDataAsync();
					openMenu();
				}
			}
		};
		NAsyncWithAuthendication[] tasks = {new LoadContentAsync(listener), new LoadBrandsAsync(listener),
				new LoadCompaniesAsync(listener), new LoadCrashTypesListAsync(listener), new LoadContactsListAsync(listener),
				new LoadGlassAsync(listener)};
		loading = tasks.length;
		for (NAsyncWithAuthendication task : tasks)
			task.execute();
	}

	private void showNoInternetDialog() {
		new TwoButtonsDialog(this, App.data.translation.utilNoInternetHeader, App.data.translation.utilNoInternetContent,
				App.data.translation.utilNoInternetCancelButton, App.data.translation.utilNoInternetTryAgainButton,
				new NBasicAlertDialog.NBasicAlertDialogListener() {
					@Override
					public void onLeftBtnClicked() {
						finish();
					}

					@Override
					public void onRightBtnClicked() {
						loadTranslation();
					}
				});
	}

	/** Opens the menu; on the very first start it asks first whether to fill in My data. */
	private void openMenu() {
		if (App.sharePreferences.getBoolean("INTRO_ASKED", false)) {
			openMain(false);
			return;
		}
		App.sharePreferences.edit().putBoolean("INTRO_ASKED", true).commit();
		new TwoButtonsDialog(this, App.data.translation.introPageScrollviewHeader, App.data.translation.introPageScrollviewBody,
				App.data.translation.utilLater, App.data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {
					@Override
					public void onLeftBtnClicked() {
						openMain(false);
					}

					@Override
					public void onRightBtnClicked() {
						openMain(true);
					}
				});
	}

	private void openMain(boolean startInMyData) {
		startActivity(new Intent(this, MainFragmentActivity.class).putExtra("START_IN_MYDATA", startInMyData));
		finish();
	}

	/** A task listener where success, failure and the end of a task are what matter. */
	private static class Listener implements NAsyncWithAuthendication.NAsyncWithAuthendicationListener {
		@Override
		public void onSuccess(int code) {
		}

		public void onFailure() {
		}

		@Override
		public void onConnectionError(int code) {
			onFailure();
		}

		@Override
		public void onError(int code) {
			onFailure();
		}

		@Override
		public void onUnAutherized(int code) {
			onFailure();
		}

		@Override
		public void onAlways() {
		}
	}
}
