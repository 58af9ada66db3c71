/*
 * Runs the personal-details step of sign-up. It loads the city list into a spinner, collects
 * names, an optional birthday and a gender, validates them, and stores them in an activity-scoped
 * DetailViewModel before moving to the next step. The city request is tagged "SignUpFragment2" so
 * that onDetach can cancel it. A failed load shows an indefinite snackbar whose Refresh action
 * calls loadCities again. Views must be bound in onCreateView before the listeners are attached
 * and before loadCities calls setLoading, because both use the bound fields.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.wallet.DetailViewModel;
import app.wallet.Gender;
import app.wallet.NamedId;
import app.ui.adapters.SpinnerAdapter;
import app.ui.common.DatePickerFragment;
import app.ui.common.ErrorClearWatcher;
import app.ui.common.ScreenTracker;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.InvalidInputException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SignUpFragment2 extends Fragment implements View.OnClickListener {
    private EditText firstNameInput, lastNameInput, birthdayInput;
    private RadioGroup genderGroup;
    private TextInputLayout firstNameLayout, lastNameLayout, birthdayLayout;
    private ProgressBar progressBar;
    private View formContainer;
    private AppCompatSpinner citySpinner;
    private Snackbar errorSnackbar;
    private AppCompatImageButton clearButton;

    /**
     * The form stays hidden from setLoading(true) until the list arrives. On error only the
     * progress bar is hidden, and the snackbar offers a retry.
     */
    private void loadCities() {
        setLoading(true);
        CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String errorMessage) {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
                progressBar.setVisibility(View.GONE);
                progressBar.animate().setDuration(shortAnimTime).alpha(
                        0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                showError(errorMessage);
            }
        }));
        customerApi.getCities("SignUpFragment2", new ResultListener<ArrayList<NamedId>, String>() {
            @Override
            public void onResult(ArrayList<NamedId> areas, String message) {
                setLoading(false);
                // Inserting the placeholder at index 0 moves the real cities to positions 1 and
                // up, which is why submitForm rejects position 0.
                areas.add(0, NamedId.createWithName(getString(R.string.signUp_city)));
                // Each successful load sets a fresh adapter built from the newly returned list.
                citySpinner.setAdapter(new SpinnerAdapter(getContext(), areas));
            }
        });
    }

    /**
     * Validates the form, stores the entered details in the shared view model
     * and moves on to the next sign-up step. If a field is invalid, it gets
     * the focus and its error is shown; an unchosen city only shows its error.
     */
    private void submitForm() {

        // Read the values entered in the form.
        final String firstName = firstNameInput.getText().toString();
        final String lastName = lastNameInput.getText().toString();
        final String birthday = birthdayInput.getText().toString();
        // The id is read before validation, so it may belong to the placeholder; it is only stored
        // once the position check has passed.
        String city = ((NamedId) citySpinner.getSelectedItem()).getId();

        // Before each validation these are pointed at that field, so the catch block focuses and
        // marks whichever field threw.
        View refocusView = null;
        TextInputLayout errorLayout = null;

        try {
            refocusView = firstNameInput;
            errorLayout = firstNameLayout;
            validateRequiredField(firstName);
            refocusView = lastNameInput;
            errorLayout = lastNameLayout;
            validateRequiredField(lastName);

            // The birthday is optional: an empty value skips the age check entirely.
            if (!TextUtils.isEmpty(birthday)) {
                refocusView = birthdayInput;
                errorLayout = birthdayLayout;
                validateBirthday(birthday);
            }

            // The first entry is the inserted "City" placeholder, not a city.
            if (citySpinner.getSelectedItemPosition() == 0) {
                ((TextView) citySpinner.getSelectedView()).setError(getString(R.string.error_field_required));
                return;
            }

            // Scoping the view model to the activity lets the following sign-up fragments read the
            // same instance.
            DetailViewModel viewModel = new ViewModelProvider(getActivity()).get(DetailViewModel.class);
            viewModel.setFirstName(firstName);
            viewModel.setLastName(lastName);
            viewModel.setCityId(city);
            // The birthday is stored as typed text and may be empty.
            viewModel.setBirthday(birthdayInput.getText().toString());

            int gender = genderGroup.getCheckedRadioButtonId();
            // With no radio button checked the id is -1, no case matches and the gender is left
            // unset.
            switch (gender) {
                case R.id.female_radioButton:
                    viewModel.setGender(Gender.Female);
                    break;
                case R.id.male_radioButton:
                    viewModel.setGender(Gender.Male);
                    break;
            }

            NavHostFragment.findNavController(this).navigate(R.id.action_signUpFragment2_to_signUpFragment3);

        } catch (InvalidInputException e) {

            refocusView.requestFocus();
            errorLayout.setError(e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The snackbar is indefinite, so it is dismissed here rather than left showing once the
        // fragment is gone.
        if (errorSnackbar != null && errorSnackbar.isShown()) {
            errorSnackbar.dismiss();
        }
        // Only requests carrying this fragment's tag are cancelled, matching the tag used in
        // loadCities.
        RequestQueueManager.getInstance(getContext()).cancelByTag("SignUpFragment2");
    }

    /**
     * Switches between the progress indicator and the form.
     */
    public void setLoading(final boolean show) {
        // Visibility is set at once and set again when each fade ends, and the form and the
        // progress bar end in opposite states.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);

        formContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        formContainer.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formContainer.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday_editText:
                // The picker is seeded with the current field text, which may be empty.
                DatePickerFragment datePicker = DatePickerFragment.newInstance(birthdayInput.getText().toString());
                datePicker.setListener(new DatePickerFragment.DateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int dayOfMonth) {

                        // yyyy-MM-dd, the pattern validateBirthday checks.
                        String dateString = DatePickerFragment.format(year, month, dayOfMonth);

                        birthdayInput.setText(dateString);
                        clearButton.setVisibility(View.VISIBLE);
                    }
                });
                datePicker.show(getChildFragmentManager(), "datePicker");
                break;
            case R.id.imageBtnClose:
                // Emptying the field makes submitForm skip the birthday check.
                clearButton.setVisibility(View.GONE);
                birthdayInput.setText("");
                break;
            case R.id.button_submit:
                submitForm();
                break;
        }
    }

    /**
     * Needs bindViews to have run first, since every view used here comes from its fields.
     */
    private void bindListeners(View fragmentView) {
        // clear error on change
        firstNameInput.addTextChangedListener(new ErrorClearWatcher(firstNameLayout));
        lastNameInput.addTextChangedListener(new ErrorClearWatcher(lastNameLayout));
        birthdayInput.addTextChangedListener(new ErrorClearWatcher(birthdayLayout));

        // attach date picker to birthday input
        birthdayInput.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        fragmentView.findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void bindViews(View fragmentView) {
        formContainer = fragmentView.findViewById(R.id.form_container);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.proccess_indicator);

        firstNameLayout = (TextInputLayout) fragmentView.findViewById(R.id.input_firstName);
        lastNameLayout = (TextInputLayout) fragmentView.findViewById(R.id.input_lastName);
        birthdayLayout = (TextInputLayout) fragmentView.findViewById(R.id.input_birthday);

        firstNameInput = (EditText) fragmentView.findViewById(R.id.firstName_editText);
        lastNameInput = (EditText) fragmentView.findViewById(R.id.lastName_editText);
        birthdayInput = (EditText) fragmentView.findViewById(R.id.birthday_editText);
        clearButton = (AppCompatImageButton) fragmentView.findViewById(R.id.imageBtnClose);
        genderGroup = (RadioGroup) fragmentView.findViewById(R.id.gender_radioGroup);
        citySpinner = (AppCompatSpinner) fragmentView.findViewById(R.id.city_spinner);
    }

    private void showError(String errorMessage) {
        // Kept in a field so onDetach can dismiss it; LENGTH_INDEFINITE keeps it on screen until
        // its action is used or it is dismissed.
        errorSnackbar = Snackbar.make(formContainer, errorMessage, Snackbar.LENGTH_INDEFINITE);
        errorSnackbar.setActionTextColor(getResources().getColor(R.color.white));
        errorSnackbar.setAction(getResources().getString(R.string.refresh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reloads the cities and shows the loading state again.
                loadCities();
            }
        });

        // make maximum 4 lines of text display
        View view = errorSnackbar.getView();
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);

        errorSnackbar.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_signup_2, container, false);

        ScreenTracker.forActivity(getActivity(), getString(R.string.sign_up_name)
                .concat(" - ").concat(getString(R.string.your_details)));

        // init toolbar
        Toolbar toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Order matters: the listeners and loadCities use fields set by bindViews.
        bindViews(fragmentView);
        bindListeners(fragmentView);
        loadCities();

        return fragmentView;
    }

    private void validateRequiredField(String param) throws InvalidInputException {
        // TextUtils.isEmpty is true for null or zero length, so a value made only of spaces
        // passes.
        if (TextUtils.isEmpty(param)) {
            throw new InvalidInputException(getResources().getString(R.string.error_field_required));
        }
    }

    private void validateBirthday(String birthdayString) throws InvalidInputException {
        // Locale.ENGLISH keeps the parsing of the yyyy-MM-dd pattern the same whatever the device
        // locale.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar firstDateOfBirth = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, the computed age is 0, and
            // the check below rejects it.
            firstDateOfBirth.setTime(dateformat.parse(birthdayString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The age is the year difference, minus one if this year's birthday has not come yet;
        // Calendar months count from 0 on both sides, so the comparison holds. Example: born month
        // 5 day 20, and today is month 5 day 19 thirteen years later, so the difference is 13 and
        // the day check lowers it to 12.
        int age = todayCalendar.get(Calendar.YEAR) - firstDateOfBirth.get(Calendar.YEAR);
        if (todayCalendar.get(Calendar.MONTH) < firstDateOfBirth.get(Calendar.MONTH)) {
            age--;

        } else if (todayCalendar.get(Calendar.MONTH) == firstDateOfBirth.get(Calendar.MONTH)
                && todayCalendar.get(Calendar.DAY_OF_MONTH) < firstDateOfBirth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        // Exactly 13 passes; 12 or less throws with the birthday error.
        if (age < 13) throw new InvalidInputException(getString(R.string.signUp_birthdayError));
    }
}
