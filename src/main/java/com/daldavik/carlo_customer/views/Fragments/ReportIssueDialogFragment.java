/*
 * Collects a free-text issue report for the transaction id passed in the arguments and sends it
 * through CustomerApi. On submit a progress view shows; success hides it, shows the server's
 * message and dismisses the dialog, while an error hides it and shows the message but keeps the
 * dialog open for another try. The context saved in onAttach and cleared in onDetach is used for
 * the toasts and for the API client.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.ResultListener;
import app.ui.common.ScreenTracker;

import com.daldavik.carlo_customer.R;

public class ReportIssueDialogFragment extends DialogFragment {
    /**
     * Set in onAttach and cleared in onDetach, so a callback arriving after detach sees null.
     */
    Context context;


    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.dialog_report_issue, container, false);
        // Clears the dialog window's default background so only what the inflated layout draws is
        // visible.
        if (requireDialog().getWindow() != null) {
            requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final EditText issueEditText = (EditText) root.findViewById(R.id.issue_editText);
        if (getActivity() != null) {
            ScreenTracker.forActivity(getActivity(), "Report an issue");


        }


        Button done = (Button) root.findViewById(R.id.done_button);
        // A missing argument falls back to 0, which is sent as the transaction id.
        final int transactionId = getArguments().getInt("transaction_id", 0);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty string is rejected; text such as "  " passes and is sent.
                if (issueEditText.getText().toString().equals(""))
                    Toast.makeText(context, getString(R.string.issue_validation), Toast.LENGTH_SHORT).show();
                else {
                    root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    CustomerApi customerApi = CustomerApi.create(new BaseApi(context, new ErrorListener() {
                        @Override
                        public void onError(ErrorKind errorKind, String message) {
                            // Any exception from updating views or showing the toast is ignored,
                            // so a late error callback does not crash.
                            try {
                                root.findViewById(R.id.progress).setVisibility(View.GONE);
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                            }

                        }
                    }));
                    customerApi.reportIssue(transactionId, issueEditText.getText().toString(), new ResultListener<String, String>() {
                        @Override
                        public void onResult(String result, String message) {
                            try {
                                root.findViewById(R.id.progress).setVisibility(View.GONE);
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // Dismissal happens only on a result; on error the dialog stays so
                                // the text can be resent.
                                dismiss();
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }
        });
        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        // Stored before calling super so the field is set as soon as the fragment is attached.
        this.context = context;
        super.onAttach(context);
    }

}
