/*
 * Routing screen at the start of the referral flow: if AppPreferences holds a dynamic link it
 * navigates to the known-referrer screen, otherwise to the code-entry screen.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.ui.common.AppPreferences;

import com.daldavik.carlo_customer.R;

public class ReferralSplashFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        // ReferralKnownFragment clears the stored link after reading it, so a later pass through
        // here goes to the code-entry screen.
        if (TextUtils.isEmpty(AppPreferences.from(getContext()).getDynamicLink())) {
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_referralSplashFragment_to_referralUnknownFragment);
        } else {
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_referralSplashFragment_to_referralKnownFragment);
        }
        return view;
    }
}
