package com.daldavik.carlo_customer.views.Fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the payment-flow input screens: focuses their field and shows toasts.
 */
public class BaseFragment extends Fragment {

    /**
     * Focuses the field and shows the soft keyboard for it.
     *
     * @param editText input field to focus
     */
    protected void focusInput(EditText editText) {
        editText.requestFocus();
        ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 5);
    }

    /**
     * Used to show toast
     *
     * @param text input message text
     */
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
