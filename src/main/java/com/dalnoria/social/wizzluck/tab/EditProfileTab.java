package com.dalnoria.social.wizzluck.tab;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;

/**
 * Edits the owner's education and description. Each change goes straight into Me's profile, and
 * MainActivity sends that profile on save_profile or on Back.
 */
public class EditProfileTab extends TrackedFragment {

    private Me me = Me.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setActionBarTitle(getString(R.string.edit_profile_title));
            activity.switchNavigationDrawerToggle(false);
        }

        EditText etEducation = (EditText) view.findViewById(R.id.et_education);
        EditText etAbout = (EditText) view.findViewById(R.id.et_about);

        UserProfile profile = me.getProfile();
        if (profile != null) {
            // Education reads as blank when it is the literal text "null", as on the profile screen.
            if (profile.getEducation() != null && !"null".equals(profile.getEducation())) {
                etEducation.setText(profile.getEducation());
            }
            etAbout.setText(profile.getDescription());
        }

        etEducation.addTextChangedListener(new ProfileFieldWatcher() {
            @Override
            void setField(UserProfile profile, String value) {
                profile.setEducation(value);
            }
        });
        etAbout.addTextChangedListener(new ProfileFieldWatcher() {
            @Override
            void setField(UserProfile profile, String value) {
                profile.setDescription(value);
            }
        });
    }

    /**
     * Writes into the profile Me holds at the time of the change, since a reload replaces it.
     */
    private abstract class ProfileFieldWatcher implements TextWatcher {

        abstract void setField(UserProfile profile, String value);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (me.getProfile() != null) {
                setField(me.getProfile(), s.toString());
            }
        }
    }
}
