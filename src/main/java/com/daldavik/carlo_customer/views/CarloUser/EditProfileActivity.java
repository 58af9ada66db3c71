/*
 * Edits the stored customer in two loads and one save. onCreate fills the form from the saved
 * customer, then loadProfile refills it from the server and only then starts loadCities. The
 * customer field is the object shared by all steps: populateProfile replaces it, and onSubmit
 * writes the form into it and sends it. The picture travels as two opposite flags, pictureFile and
 * deletePicture. Choosing a picture sets the file and clears the delete flag, and the delete
 * button does the reverse; updateProfile receives both as they stand.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatSpinner;

import app.api.CustomerApi;
import app.network.request.ResultListener;
import app.ui.adapters.SpinnerAdapter;
import app.ui.common.AppPreferences;
import app.ui.common.DatePickerFragment;
import app.ui.common.ScreenTracker;
import app.url.ApiUrl;
import app.wallet.Gender;
import app.wallet.NamedId;
import app.wallet.Order;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseFormActivity;
import com.daldavik.carlo_customer.masters.CarloApplication;
import com.daldavik.carlo_customer.masters.InvalidInputException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Edits what update_profile sends: names, birthday, gender, city, phone, and the picture or its
 * deletion. The returned customer is stored with the local token kept.
 */
public class EditProfileActivity extends BaseFormActivity {

    /**
     * Request code that onActivityResult matches to recognise the picture chooser's answer.
     */
    private static final int PICK_PICTURE = 1;

    private EditText firstNameInput, lastNameInput, birthdayInput, phoneInput;
    private RadioGroup genderGroup;
    private AppCompatSpinner citySpinner;
    private ImageView imageView;
    private TextDrawable initialsDrawable;
    /**
     * Replaced by each populateProfile call; onSubmit writes the edited values into this same
     * object before sending it.
     */
    private Order customer;
    private File pictureFile;
    /**
     * Set only by the delete button and cleared when a new picture is copied, so it never holds
     * together with a non-null pictureFile.
     */
    private boolean deletePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and the form is filled only after it, because
        // populateProfile uses the views that setupViews looks up.
        setContentView(R.layout.activity_edit_profile);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.profile_edit));
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
        // The saved customer fills the form at once while the server profile loads; its first and
        // last names must be non-null, as populateProfile concatenates them.
        populateProfile(AppPreferences.from(getActivityContext()).getUser());
        loadProfile();
    }

    @Override
    public void setupViews() {
        firstNameInput = findViewById(R.id.firstName_editText);
        lastNameInput = findViewById(R.id.lastName_editText);
        birthdayInput = findViewById(R.id.birthday_editText);
        phoneInput = findViewById(R.id.phone_editText);
        genderGroup = findViewById(R.id.gender_radioGroup);
        citySpinner = findViewById(R.id.city_spinner);
        imageView = findViewById(R.id.customer_imageView);
        // progressIndicator and contentView are fields of the base class, assigned here from this
        // layout.
        progressIndicator = findViewById(R.id.proccess_indicator);
        contentView = findViewById(R.id.form_container);
    }

    @Override
    public void setupListeners() {
        birthdayInput.setOnClickListener(this);
        findViewById(R.id.choose_picture_btn).setOnClickListener(this);
        findViewById(R.id.delete_picture_btn).setOnClickListener(this);
        super.setupListeners();
    }

    private void populateProfile(Order profile) {
        customer = profile;

        firstNameInput.setText(customer.getFirstName());
        lastNameInput.setText(customer.getLastName());
        birthdayInput.setText(customer.getBirthday());
        phoneInput.setText(customer.getPhone());
        // Only Female or Male checks a button; any other gender leaves the group's current check
        // untouched.
        if (customer.getGender() == Gender.Female)
            genderGroup.check(R.id.female_radioButton);
        else if (customer.getGender() == Gender.Male)
            genderGroup.check(R.id.male_radioButton);

        // For "Ana" and "Ruiz" this gives "Ana Ruiz". The initials and the colour both come from
        // it, so the same name always gets the same colour.
        String fullName = customer.getFirstName().concat(" ".concat(customer.getLastName()));
        TextDrawable.IConfigBuilder builder = CarloApplication.getAppHelper().beginConfig();
        builder.width(imageView.getLayoutParams().width);
        builder.height(imageView.getLayoutParams().height);
        // Kept in a field so the delete button can show the same avatar again without a reload.
        initialsDrawable = builder.endConfig().buildRound(AppPreferences.getInitials(fullName),
                ColorGenerator.MATERIAL.getColor(fullName));
        Picasso.get().load(new ApiUrl(getActivityContext()).getStoreImageUrl().concat(customer.getProfilePicture()))
                .placeholder(initialsDrawable)
                .error(initialsDrawable)
                .into(imageView);
    }

    /**
     * The stored customer carries no gender, so the form is filled again from the server's
     * profile, with the local token kept as HomeActivity does; then the cities are loaded.
     */
    private void loadProfile() {
        // The progress stays on through the profile callback, because loadCities turns it off only
        // when the cities arrive.
        showProgress(true);
        CustomerApi.create(getRequestHandler()).getProfile("EditProfileActivity", new ResultListener<Order, String>() {
            @Override
            public void onResult(Order result, String message) {
                // customer is still the saved one here, so its token must be read before
                // populateProfile replaces the field.
                result.setToken(customer.getToken());
                populateProfile(result);
                // Cities load only after the profile succeeds, so the selection uses the server's
                // city id.
                loadCities();
            }
        });
    }

    private void loadCities() {
        showProgress(true);
        CustomerApi.create(getRequestHandler()).getCities("EditProfileActivity", new ResultListener<ArrayList<NamedId>, String>() {
            @Override
            public void onResult(ArrayList<NamedId> cities, String message) {
                showProgress(false);
                SpinnerAdapter adapter = new SpinnerAdapter(getActivityContext(), cities);
                citySpinner.setAdapter(adapter);
                citySpinner.setSelection(adapter.getPositionOf(customer.getCityId()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday_editText:
                // The picker opens on the date currently in the field.
                DatePickerFragment datePicker = DatePickerFragment.newInstance(birthdayInput.getText().toString());
                datePicker.setListener(new DatePickerFragment.DateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int dayOfMonth) {
                        birthdayInput.setText(DatePickerFragment.format(year, month, dayOfMonth));
                    }
                });
                datePicker.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.choose_picture_btn:
                // Any app offering images can answer; the chosen content comes back to
                // onActivityResult under PICK_PICTURE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_app)), PICK_PICTURE);
                break;
            case R.id.delete_picture_btn:
                deletePicture = true;
                pictureFile = null;
                // Cancelling stops a Picasso load still in flight from replacing the initials
                // afterwards.
                Picasso.get().cancelRequest(imageView);
                imageView.setImageDrawable(initialsDrawable);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result changes nothing.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                pictureFile = copyToFile(data.getData());
                deletePicture = false;
                Picasso.get().cancelRequest(imageView);
                imageView.setImageDrawable(Drawable.createFromPath(pictureFile.getPath()));
            } catch (IOException e) {
                showToast(getString(R.string.error_occurred));
            }
        }
    }

    /**
     * update_profile sends a file, so the chosen picture is copied into the cache first.
     */
    private File copyToFile(Uri uri) throws IOException {
        // The name is fixed, so each pick overwrites the same cache file.
        File file = new File(getCacheDir(), "profile_picture.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // The data is copied in 8 KB chunks, and each chunk is written with its real length.
            // For a last read of 3000 bytes, only those 3000 are written.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    @Override
    public void onSubmit() {
        // The button stays disabled against a second submit; shown code re-enables it only when
        // validation fails, and finish ends the screen on success.
        findViewById(R.id.button_submit).setEnabled(false);
        // Clears the errors from a previous attempt.
        firstNameInput.setError(null);
        lastNameInput.setError(null);

        String firstName = firstNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        // Tracks the field being checked, so the catch marks the right one. With an empty last
        // name, focusView is already lastNameInput when validateRequired throws.
        EditText focusView = firstNameInput;
        try {
            validateRequired(firstName);
            focusView = lastNameInput;
            validateRequired(lastName);
        } catch (InvalidInputException e) {
            focusView.requestFocus();
            focusView.setError(e.getMessage());
            findViewById(R.id.button_submit).setEnabled(true);
            return;
        }

        // The form is written into customer only after both checks pass, so a rejected submit
        // leaves the object unchanged.
        customer.setFirstName(firstName);
        customer.setLastName(lastName);
        customer.setBirthday(birthdayInput.getText().toString());
        customer.setPhone(phoneInput.getText().toString());
        // With no button checked the id is -1, no case matches, and the previous gender is kept.
        switch (genderGroup.getCheckedRadioButtonId()) {
            case R.id.female_radioButton:
                customer.setGender(Gender.Female);
                break;
            case R.id.male_radioButton:
                customer.setGender(Gender.Male);
                break;
        }
        // Without the city list (it failed to load) the stored city is sent again.
        if (citySpinner.getSelectedItem() != null)
            customer.setCityId(((NamedId) citySpinner.getSelectedItem()).getId());

        showProgress(true);
        CustomerApi.create(getRequestHandler()).updateProfile(customer, deletePicture, pictureFile, new ResultListener<Order, String>() {
            @Override
            public void onResult(Order result, String message) {
                showProgress(false);
                // The local token is kept, as HomeActivity does after a profile load.
                result.setToken(customer.getToken());
                // Saving here is what MyProfileActivity shows on its next onResume.
                AppPreferences.from(getActivityContext()).saveUser(result);
                showToast(message);
                finish();
            }
        });
    }
}
