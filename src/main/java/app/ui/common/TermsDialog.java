/*
 * Shows the terms text from an HTML string resource with clickable links, and enables the accept
 * button only while the checkbox is ticked. setAcceptListener looks the button up itself, so it
 * needs the dialog's layout to be in place already.
 */
package app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldavik.carlo_customer.R;

public class TermsDialog extends Dialog {

    /**
     * Assigned in onCreate and again in setAcceptListener.
     */
    private Button acceptButton;

    public TermsDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_terms);
        if (getWindow() != null) {
            // The window's own background is made transparent, so only the layout draws the
            // dialog's background.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) findViewById(R.id.terms_textView)).setText(Html.fromHtml(getContext().getString(R.string.terms_and_policy)));
        ((TextView) findViewById(R.id.terms_textView)).setMovementMethod(LinkMovementMethod.getInstance());
        acceptButton = findViewById(R.id.button);
        ((CheckBox) findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The button follows the checkbox both ways: unticking disables it again.
                if (b) {
                    acceptButton.setEnabled(true);
                }
                else {
                    acceptButton.setEnabled(false);
                }
            }
        });
    }


    public void setAcceptListener(View.OnClickListener listener) {
        // The button is looked up again instead of using the field, because that field is assigned
        // only in onCreate.
        acceptButton = findViewById(R.id.button);
        acceptButton.setOnClickListener(listener);
    }
}
