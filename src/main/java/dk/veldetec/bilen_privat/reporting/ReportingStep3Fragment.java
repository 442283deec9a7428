/*
 * Lets the user edit two shared lists of Person entries held in App.data: type 1 entries in the
 * counterparty list and type 2 entries in the witness list. Each list is shown as expandable rows
 * in its own scroll view, and two toggle buttons switch which view is visible. initResources finds
 * the views and wires the toggles and the keyboard listener; setFragment then builds both lists
 * and registers a local broadcast receiver, which onDestroyView unregisters. Each rebuild clears
 * the container, keeps an empty entry at the end for new input, and inflates one row per entry
 * whose text watchers write straight into the Person and record it in the lastEdited fields. When
 * the keyboard hides, a broadcast arrives or a toggle is tapped, that last edited entry is
 * checked: an entry for which hasData is false is removed from its list, and a row with both name
 * and registration empty gets error marks.
 */
package dk.veldetec.bilen_privat.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dk.taltaren.base.NBaseFragment;
import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.mydata.CompaniesAdapter;
import dk.veldetec.bilen_privat.util.dialogs.TwoButtonsDialog;
import dk.veldetec.bilen_privat.util.model.Person;

/**
 * Reporting screen for counterparties and witnesses.
 */

public class ReportingStep3Fragment extends NBaseFragment {

	private static String TAG = ReportingStep3Fragment.class.getSimpleName();
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	/**
	 * Feeds the insurance company picker; the items it returns from getItem are written both to a
	 * counterparty's insurance field and to its Person.
	 */
	private CompaniesAdapter companiesAdapter;
	/**
	 * Position, in its own list, of the entry last typed into; set together with the other
	 * lastEdited fields by every text watcher, and used by updateLists to remove that entry only
	 * while the same object is still at this position.
	 */
	private int lastEditedIndex;
	/**
	 * Views of the row last typed into; validateAndSaveLastEditedEntry marks them with errors or
	 * clears them, and touches them only when all three are non-null.
	 */
	private EditText lastEditedNameEt;
	private EditText lastEditedRegEt;
	private TextView lastGroupTv;
	/**
	 * Person behind those views; its type decides which list validateAndSaveLastEditedEntry
	 * rebuilds, and a null value means nothing has been edited yet.
	 */
	private Person lastEditedPerson;
	/**
	 * Both scroll views stay in the layout; only their visibility swaps between VISIBLE and
	 * INVISIBLE.
	 */
	private ScrollView counterpartiesSv;
	private ScrollView witnessesSv;
	/**
	 * Each toggle is disabled while its own list is showing, so only the other one can be tapped.
	 */
	private ToggleButton counterpartiesTbtn;
	private ToggleButton witnessesTbtn;
	/**
	 * Containers that setCounterpartiesList and setWitnessesList empty and refill with one
	 * inflated row per entry on every rebuild.
	 */
	private LinearLayout counterpartiesLl;
	private LinearLayout witnessesLl;
	private ListView companiesLv;
	/**
	 * Overlay holding the company list; it is made visible when an insurance field is tapped and
	 * hidden again after a pick.
	 */
	private RelativeLayout companiesFl;

	/**
	 * Registered in setFragment for the update_lists action; each broadcast runs the same
	 * last-entry check as hiding the keyboard.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateLists();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Drops the receiver added in setFragment so broadcasts no longer trigger rebuilds of
		// these views once they are gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	@Override
	public int getLayoutResource() {
		return R.layout.include_reporting_step3;
	}

	private void showCounterparties() {
		// we show the list of counterparties and hide the witnesses
		counterpartiesSv.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the hidden scroll view's space in the layout.
		witnessesSv.setVisibility(View.INVISIBLE);
	}

	private void showWitnesses() {
		// we show the list of witnesses and hide the counterparties
		witnessesSv.setVisibility(View.VISIBLE);
		counterpartiesSv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up every view the rest of the class uses, so it has to run before setFragment or any
	 * list rebuild, which dereference these fields.
	 */
	@Override
	public void initResources(View v) {
		counterpartiesSv = (ScrollView) v.findViewById(R.id.step3_counterparties_scrollview_sv);
		witnessesSv = (ScrollView) v.findViewById(R.id.step3_whitnesses_scrollview_sv);
		counterpartiesLl = (LinearLayout) v.findViewById(R.id.reporting_step3_counterparties_ll);
		witnessesLl = (LinearLayout) v.findViewById(R.id.reporting_step3_whitnesses_ll);
		counterpartiesTbtn = (ToggleButton) v.findViewById(R.id.step3_counterparties_tbtn);
		witnessesTbtn = (ToggleButton) v.findViewById(R.id.step3_whitnesses_tbtn);
		companiesFl = (RelativeLayout) v.findViewById(R.id.step3_companies_fl);
		companiesLv = (ListView) v.findViewById(R.id.step3_companies_lv);

		companiesAdapter = new CompaniesAdapter(getActivity());
		companiesLv.setAdapter(companiesAdapter);

		// Switching does not depend on isChecked: any change on either toggle runs the check
		// first.
		counterpartiesTbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch happens only if the last edited entry passes the check; when it
				// fails, the errors are shown and the current list stays visible.
				if (validateAndSaveLastEditedEntry()) {
					counterpartiesTbtn.setEnabled(false);
					witnessesTbtn.setEnabled(true);
					showCounterparties();
				}
			}
		});

		witnessesTbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (validateAndSaveLastEditedEntry()) {
					counterpartiesTbtn.setEnabled(true);
					witnessesTbtn.setEnabled(false);
					showWitnesses();
				}
			}
		});

		// Hiding the soft keyboard is treated as the end of an edit, so the last edited entry is
		// checked then; showing it does nothing.
		NKeyboardController.setOnKeyboardListener(getActivity(), new NKeyboardController.NKeyboardShowingListener() {

			@Override
			public void onKeyboardShown() {

			}

			@Override
			public void onKeyboardHidden() {
				// in case of hiding the keyboard, we need to check the last editted
				// entry
				updateLists();
			}
		});

		// The same translated label is used for the text, on and off states, so the caption never
		// changes with the checked state.
		counterpartiesTbtn.setText(App.data.translation.utilCounterpart);
		counterpartiesTbtn.setTextOn(App.data.translation.utilCounterpart);
		counterpartiesTbtn.setTextOff(App.data.translation.utilCounterpart);

		witnessesTbtn.setText(App.data.translation.utilWitnesses);
		witnessesTbtn.setTextOn(App.data.translation.utilWitnesses);
		witnessesTbtn.setTextOff(App.data.translation.utilWitnesses);

		App.setFont('r', counterpartiesTbtn, witnessesTbtn);

	}

	/**
	 * Checks the entry last typed into. One with data goes through validation; one without is
	 * removed from whichever list still holds that same object at lastEditedIndex, and that list
	 * is rebuilt, which adds back a trailing empty entry when needed. Example: counterparties [A,
	 * B] with A holding data, B cleared and lastEditedIndex 1 becomes [A], then
	 * setCounterpartiesList adds an empty Person to give [A, empty].
	 */
	private void updateLists() {
		// Nothing to check until a text watcher has recorded an entry. The removal branches
		// compare by identity, not equals, so a shifted index never removes a different entry.
		if (lastEditedPerson != null) {
			if (lastEditedPerson.hasData()) {
				// if we have data we check if it validates and need to be saved or
				// takes out the error messages
				validateAndSaveLastEditedEntry();
			} else {
				// we might want to delete the empty counterpart or witness
				if (lastEditedIndex < App.data.getWitnessesList().size()
						&& lastEditedPerson == App.data.getWitnessesList().get(lastEditedIndex)) {
					// we delete the witness
					App.data.getWitnessesList().remove(lastEditedIndex);
					// Rebuilding renumbers the rows, so every delete handler and watcher captures
					// fresh indices.
					setWitnessesList();
				} else if (lastEditedIndex < App.data.getCounterpartyList().size()
						&& lastEditedPerson == App.data.getCounterpartyList().get(lastEditedIndex)) {
					// we delete the counterpart
					App.data.getCounterpartyList().remove(lastEditedIndex);
					setCounterpartiesList();
				}
			}
		}
	}

	/**
	 * Returns false when both the name and registration fields of the last edited row are empty;
	 * it marks the name, registration and title views with the same error and focuses the name
	 * field. Otherwise it clears those errors, rebuilds the list matching the person's type (1
	 * counterparty, 2 witness) and returns true. With no entry edited yet, every null check fails
	 * and it simply returns true.
	 */
	private boolean validateAndSaveLastEditedEntry() {
		if (lastEditedNameEt != null && lastEditedRegEt != null && lastGroupTv != null && lastEditedNameEt.getEditableText().toString().length() == 0
				&& lastEditedRegEt.getEditableText().toString().length() == 0) {
			lastEditedNameEt.setError(App.data.translation.errorNameOrRegistrationNeeded);
			lastEditedRegEt.setError(App.data.translation.errorNameOrRegistrationNeeded);
			lastGroupTv.setError(App.data.translation.errorNameOrRegistrationNeeded);
			lastEditedNameEt.requestFocus();
			return false;
		} else {
			// Errors are cleared only when all three views are known.
			if (lastEditedNameEt != null && lastEditedRegEt != null && lastGroupTv != null) {
				lastEditedNameEt.setError(null);
				lastEditedRegEt.setError(null);
				lastGroupTv.setError(null);
			}
			// now we have to refresh the counterparties or witnesses lists.
			// type 1 is a counterpart, type 2 a witness
			if (lastEditedPerson != null && lastEditedPerson.getType() == 1) {
				// Rebuilding discards the current row views and inflates new ones from the model.
				setCounterpartiesList();
			}else if (lastEditedPerson != null && lastEditedPerson.getType() == 2) {
				setWitnessesList();
			} 
			return true;
		}
	}

	@Override
	public void setFragment() {
		// Builds both lists from App.data first; afterwards each update_lists broadcast triggers
		// updateLists.
		setWitnessesList();
		setCounterpartiesList();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update_lists"));
	}

	/**
	 * Public hook that rebuilds both lists from App.data, so any change in those shared lists
	 * since the last build is shown.
	 */
	public void dispatchResume() {
		// refresh both lists
		setWitnessesList();
		setCounterpartiesList();
	}

	/**
	 * Keeps an empty counterparty at the end for new input: Person("", 1) is added when the list
	 * is empty or its last entry has data. Example: [A] with data becomes [A, empty], while [A,
	 * empty] is left alone. Any exception is printed and the list is left as it was.
	 */
	private void addNewCounterpartIfNeeded() {
		try {
			// if list has 0 counterparties or last person in list has data
			if (App.data.getCounterpartyList().size() == 0 || App.data.getCounterpartyList().get(App.data.getCounterpartyList().size() - 1).hasData()) {
				// we add the empty person
				App.data.getCounterpartyList().add(new Person("", 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule for witnesses, adding Person("", 2): an empty list or a last entry with data gets
	 * a new empty entry appended.
	 */
	private void addNewWitnessIfNeeded() {
		try {
			// if list has 0 witnesses or last person in list has data
			if (App.data.getWitnessesList().size() == 0 || App.data.getWitnessesList().get(App.data.getWitnessesList().size() - 1).hasData()) {
				// we add the empty person
				App.data.getWitnessesList().add(new Person("", 2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * NOTE: this method is called everytime we add or delete or add data to
	 * counterpart
	 */
	private void setCounterpartiesList() {
		// Full rebuild: old rows are dropped, a trailing empty entry is ensured, and then each
		// Person gets a fresh row whose listeners capture that Person and its index at build time.
		counterpartiesLl.removeAllViews();

		addNewCounterpartIfNeeded();

		/* We update the elements in the view */
		for (int i = 0; i < App.data.getCounterpartyList().size(); i++) {
			final int index = i;
			final Person counterparty = App.data.getCounterpartyList().get(i);
			// Inflated with no parent, so the XML root's layout params are not applied; the next
			// line sets them explicitly.
			View view = inflater.inflate(R.layout.list_item_expandable_menu_counterparty, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			TextView groupNumberTv = (TextView) view.findViewById(R.id.parent_number_tv);
			final TextView groupNameTv = (TextView) view.findViewById(R.id.parent_name_tv);

			final EditText nameEt = (EditText) view.findViewById(R.id.name_et);
			final EditText addressEt = (EditText) view.findViewById(R.id.address_et);
			final EditText phoneEt = (EditText) view.findViewById(R.id.phone_et);
			final EditText emailEt = (EditText) view.findViewById(R.id.email_et);
			final EditText regNrEt = (EditText) view.findViewById(R.id.regnumber_et);
			final TextView insuranceTv = (TextView) view.findViewById(R.id.insurance_tv);

			LinearLayout deleteLl = (LinearLayout) view.findViewById(R.id.step2_delete_item_ll);
			final ImageView indicatorIv = (ImageView) view.findViewById(R.id.parent_indicator_iv);
			final LinearLayout childListView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_child_main_rl);

			// Deletes only after confirmation, and only if the captured Person is still at its
			// captured index and has data; the empty trailing entry or a stale index shows a
			// nothing-to-delete toast instead.
			deleteLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// get throws when the index is past the end of the list, and the catch
						// below turns that into the same toast.
						if (counterparty == App.data.getCounterpartyList().get(index) && counterparty.hasData()) {
							new TwoButtonsDialog(getActivity(), App.data.translation.alertViewDeleteCounterpartHeader,
									App.data.translation.alertViewDeleteCounterpartBody, App.data.translation.utilNo, App.data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {

										@Override
										public void onRightBtnClicked() {
											// Removing shifts later entries down, so the list is
											// rebuilt at once to recapture indices.
											App.data.getCounterpartyList().remove(index);
											setCounterpartiesList();
										}

										@Override
										public void onLeftBtnClicked() {
										}
									});
						} else {
							// this is the empty entry, so there is nothing to delete
							Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// the entry could not be found, so there is nothing to delete
						Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						NLog.e(e);
					}
				}
			});

			LinearLayout groupView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_group_main_rl);
			// Tapping the header expands or collapses the row's detail fields and flips the arrow
			// icon; expanding an entry without data moves focus to its name field.
			groupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (childListView.getVisibility() == View.GONE) {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_up));
						childListView.setVisibility(View.VISIBLE);
						if (!counterparty.hasData())
							nameEt.requestFocus();
					} else {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_down));
						childListView.setVisibility(View.GONE);
						// Asks the container to measure again after the row shrinks.
						counterpartiesLl.requestLayout();
					}
				}
			});

			/* SET GROUP TITLE */
			if (counterparty.getName() != null && counterparty.getName().length() > 0) {
				// The header title takes the first non-empty value of name, address, phone, email
				// and registration number; with none, the translated counterparty label is shown
				// in the hint color.
				groupNameTv.setText(counterparty.getName());
			} else if (counterparty.getAddress() != null && counterparty.getAddress().length() > 0) {
				// we use address
				groupNameTv.setText(counterparty.getAddress());
			} else if (counterparty.getPhoneNumber() != null && counterparty.getPhoneNumber().length() > 0) {
				// if we have not name and address, we use telephone number
				groupNameTv.setText(counterparty.getPhoneNumber());
			} else if (counterparty.getEmail() != null && counterparty.getEmail().length() > 0) {
				// if we have not name, address, phone number we use email
				groupNameTv.setText(counterparty.getEmail());
			} else if (counterparty.getRegNumber() != null && counterparty.getRegNumber().length() > 0) {
				// if we have not name, address, phone number, email we use reg
				// number
				groupNameTv.setText(counterparty.getRegNumber());
			} else {
				// if there is no data we use the categorie name counterpart
				groupNameTv.setText(App.data.translation.utilCounterpart);
				groupNameTv.setTextColor(getResources().getColor(R.color.color_hint_text));
			}

			// Row numbers are 1-based, so index 0 shows 1.
			groupNumberTv.setText((i + 1) + "");
			nameEt.setHint(App.data.translation.utilNamePlaceholder.toUpperCase());
			addressEt.setHint(App.data.translation.utilAddressPlaceholder.toUpperCase());
			phoneEt.setHint(App.data.translation.utilTelephonePlaceholder.toUpperCase());
			emailEt.setHint(App.data.translation.utilEmail.toUpperCase());
			regNrEt.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());
			insuranceTv.setHint(App.data.translation.utilInsuranceCompanyPlaceholder.toUpperCase());

			TextView deleteBtn = (TextView) view.findViewById(R.id.step2_delete_person_tv);
			deleteBtn.setText(App.data.translation.registerDamagePageDeleteCounterpart);

			// Fields are filled before the watchers below are attached, so loading saved values
			// neither writes back to the Person nor marks this row as last edited.
			nameEt.setText(counterparty.getName());
			addressEt.setText(counterparty.getAddress());
			phoneEt.setText(counterparty.getPhoneNumber());
			emailEt.setText(counterparty.getEmail());
			regNrEt.setText(counterparty.getRegNumber());
			insuranceTv.setText(counterparty.getInsuranceCompany());

			// Each tap replaces the company list's item listener, so a pick always goes to the
			// counterparty whose insurance field was tapped last. Picking writes the company to
			// the view and to the Person and hides the overlay; this path leaves the lastEdited
			// fields unchanged.
			insuranceTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					companiesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							insuranceTv.setText(companiesAdapter.getItem(i));
							counterparty.setInsuranceCompany(companiesAdapter.getItem(i));
							companiesFl.setVisibility(View.GONE);
						}
					});
					companiesFl.setVisibility(View.VISIBLE);
				}
			});

			/* WATCH CHANGES IN EDIT TEXTS */
			nameEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// With both name and registration empty, the title falls back to the
					// hint-colored label. Otherwise, errors from a failed check are cleared and
					// the title shows the name, or the registration number when the name is empty.
					// Example: name Ann with registration AB123 gives the title Ann; clearing the
					// name gives AB123. Address, phone and email are not used here.
					if (s.toString().length() == 0 && regNrEt.getEditableText().length() == 0) {
						groupNameTv.setTextColor(getResources().getColor(R.color.color_hint_text));
						groupNameTv.setText(App.data.translation.utilCounterpart);
					} else {
						// we clean the errors if not empty
						if (nameEt.getError() != null) {
							nameEt.setError(null);
						}
						if (regNrEt.getError() != null) {
							regNrEt.setError(null);
						}
						if (groupNameTv.getError() != null) {
							groupNameTv.setError(null);
						}

						groupNameTv.setTextColor(getResources().getColor(R.color.color_dark_text));

						if (s.toString().length() > 0) {
							groupNameTv.setText(s.toString());
						} else {
							// if empty we use the regnr
							groupNameTv.setText(regNrEt.getEditableText());
						}
					}
					// Writes into the Person, then records this row as last edited for updateLists
					// and validateAndSaveLastEditedEntry.
					counterparty.setName(s.toString());
					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			addressEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// update data with whats has been inserted
					counterparty.setAddress(s.toString());
					// Every field watcher records this row, so editing only the address still
					// makes it the entry checked when the keyboard hides.
					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			phoneEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// update data with whats has been inserted
					counterparty.setPhoneNumber(s.toString());
					// Same recording step as the other watchers, after storing the phone number.
					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			emailEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// update data with whats has been inserted
					counterparty.setEmail(s.toString());
					// Same recording step as the other watchers, after storing the email.
					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			regNrEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// Mirror of the name watcher: the title shows the registration number, falling
					// back to the name when it is empty, and the hint-colored label when both are
					// empty.
					if (s.toString().length() == 0 && nameEt.getEditableText().length() == 0) {
						groupNameTv.setTextColor(getResources().getColor(R.color.color_hint_text));
						groupNameTv.setText(App.data.translation.utilCounterpart);
					} else {
						// we clean the errors if not empty
						if (nameEt.getError() != null) {
							nameEt.setError(null);
						}
						if (regNrEt.getError() != null) {
							regNrEt.setError(null);
						}
						if (groupNameTv.getError() != null) {
							groupNameTv.setError(null);
						}

						groupNameTv.setTextColor(getResources().getColor(R.color.color_dark_text));

						if (s.toString().length() > 0) {
							groupNameTv.setText(s.toString());
						} else {
							// if empty we use the name
							groupNameTv.setText(nameEt.getEditableText());
						}
					}

					// update data with whats has been inserted
					counterparty.setRegNumber(s.toString());
					// Records this row as last edited after storing the registration number.
					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			App.setFont('m', groupNumberTv);
			App.setFont('r', groupNameTv, nameEt, addressEt, phoneEt, emailEt, regNrEt, insuranceTv);

			// Rows are appended in list order, so the view order matches the indices captured
			// above.
			counterpartiesLl.addView(view);
		}
	}

	/**
	 * NOTE: this method is called everytime we add or delete or add name to the
	 * witness
	 */
	private void setWitnessesList() {
		// Same rebuild as for counterparties, with type 2 entries and no registration or insurance
		// fields; rows are added without explicit layout params.
		witnessesLl.removeAllViews();

		addNewWitnessIfNeeded();

		/* We update the elements in the view */
		for (int i = 0; i < App.data.getWitnessesList().size(); i++) {
			final int index = i;
			final Person witness = App.data.getWitnessesList().get(index);
			View view = inflater.inflate(R.layout.list_item_expandable_menu_witness, null);
			TextView groupNumberTv = (TextView) view.findViewById(R.id.parent_number_tv);
			final TextView groupNameTv = (TextView) view.findViewById(R.id.parent_name_tv);

			final EditText nameEt = (EditText) view.findViewById(R.id.name_et);
			final EditText addressEt = (EditText) view.findViewById(R.id.address_et);
			final EditText phoneEt = (EditText) view.findViewById(R.id.phone_et);
			final EditText emailEt = (EditText) view.findViewById(R.id.email_et);
			final ImageView indicatorIv = (ImageView) view.findViewById(R.id.parent_indicator_iv);

			final LinearLayout childListView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_child_main_rl);

			// The hint shows in the title whenever its text is empty, taking the place of the
			// label fallback that counterparty rows use.
			groupNameTv.setHint(App.data.translation.utilWitness);

			LinearLayout deleteLl = (LinearLayout) view.findViewById(R.id.step2_delete_item_ll);

			deleteLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Same guard as for counterparties: the captured witness must still be at
						// its index and have data, or a toast is shown.
						if (witness == App.data.getWitnessesList().get(index) && witness.hasData()) {
							new TwoButtonsDialog(getActivity(), App.data.translation.alertViewDeleteWitnessHeader, App.data.translation.alertViewDeleteWitnessBody,
									App.data.translation.utilNo, App.data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {

										@Override
										public void onRightBtnClicked() {
											// Removing shifts later witnesses down, so the list is
											// rebuilt at once.
											App.data.getWitnessesList().remove(index);
											setWitnessesList();
										}

										@Override
										public void onLeftBtnClicked() {
										}
									});
						} else {
							// this is the empty entry, so there is nothing to delete
							Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// the entry could not be found, so there is nothing to delete
						Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						NLog.e(e);
					}
				}
			});

			LinearLayout groupView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_group_main_rl);
			groupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Same expand and collapse toggle as the counterparty rows, without asking the
					// container to lay out again.
					if (childListView.getVisibility() == View.GONE) {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_up));
						childListView.setVisibility(View.VISIBLE);
						// if is empty we trigger the set focus
						if (!witness.hasData())
							nameEt.requestFocus();
					} else {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_down));
						childListView.setVisibility(View.GONE);
					}
				}
			});

			/* SET GROUP TITLE */
			if (witness.getName() != null && witness.getName().length() > 0) {
				// Same first-non-empty title order as counterparty rows; with nothing set, the
				// text is emptied so the hint shows.
				groupNameTv.setText(witness.getName());
			} else if (witness.getAddress() != null && witness.getAddress().length() > 0) {
				// we use address
				groupNameTv.setText(witness.getAddress());
			} else if (witness.getPhoneNumber() != null && witness.getPhoneNumber().length() > 0) {
				// if we have not name and address, we use telephone number
				groupNameTv.setText(witness.getPhoneNumber());
			} else if (witness.getEmail() != null && witness.getEmail().length() > 0) {
				// if we have not name, address, phone number we use email
				groupNameTv.setText(witness.getEmail());
			} else if (witness.getRegNumber() != null && witness.getRegNumber().length() > 0) {
				// if we have not name, address, phone number, email we use reg
				// number
				groupNameTv.setText(witness.getRegNumber());
			} else {
				// if there is no data we leave it empty so the hint is shown
				groupNameTv.setText("");
			}

			groupNumberTv.setText((i + 1) + "");
			nameEt.setHint(App.data.translation.utilNamePlaceholder.toUpperCase());
			addressEt.setHint(App.data.translation.utilAddressPlaceholder.toUpperCase());
			phoneEt.setHint(App.data.translation.utilTelephonePlaceholder.toUpperCase());
			emailEt.setHint(App.data.translation.utilEmail.toUpperCase());

			TextView deleteBtn = (TextView) view.findViewById(R.id.step2_delete_person_tv);
			deleteBtn.setText(App.data.translation.registerDamagePageDeleteWitness);

			// Filled before the watchers are attached, so loading values does not mark this
			// witness as last edited.
			nameEt.setText(witness.getName());
			addressEt.setText(witness.getAddress());
			phoneEt.setText(witness.getPhoneNumber());
			emailEt.setText(witness.getEmail());

			/* WATCH CHANGES IN EDIT TEXTS */
			nameEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// when the name is changed we update the witness and the
					// group name
					if (s.toString().length() == 0 && phoneEt.getEditableText().length() == 0 && emailEt.getEditableText().length() == 0
							&& addressEt.getEditableText().length() == 0) {
						// The title is cleared so the hint shows only when name, phone, email and
						// address are all empty. Otherwise it takes the name, then the phone, then
						// the email, then the address. Example: an empty name with phone 555 and
						// an email set shows 555.
						groupNameTv.setText("");
					} else {
						// we clean the errors if not empty
						if (nameEt.getError() != null) {
							nameEt.setError(null);
						}
						if (groupNameTv.getError() != null) {
							groupNameTv.setError(null);
						}

						if (s.toString().length() > 0) {

							groupNameTv.setText(s.toString());
						} else {
							// if empty we try to use the phone number
							if (phoneEt.getEditableText().toString().length() > 0) {
								groupNameTv.setText(phoneEt.getEditableText().toString());
							} else {
								if (emailEt.getEditableText().toString().length() > 0) {
									groupNameTv.setText(emailEt.getEditableText().toString());
								} else {
									if (addressEt.getEditableText().toString().length() > 0) {
										groupNameTv.setText(addressEt.getEditableText().toString());
									} else {
										// otherwise we leave it empty
										groupNameTv.setText("");
									}
								}
							}
						}
					}

					// Stores the name and records this witness as last edited for the
					// keyboard-hide and toggle checks.
					witness.setName(s.toString());
					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			addressEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// update data with whats has been inserted
					witness.setAddress(s.toString());
					// Each witness field watcher records the same row state after storing its
					// value.
					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			phoneEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// update data with whats has been inserted
					witness.setPhoneNumber(s.toString());
					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			emailEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// update data with whats has been inserted
					witness.setEmail(s.toString());
					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			App.setFont('m', groupNumberTv);
			App.setFont('r', groupNameTv, nameEt, addressEt, phoneEt, emailEt);

			// Rows are appended in list order, matching the captured indices.
			witnessesLl.addView(view);
		}
	}
}
