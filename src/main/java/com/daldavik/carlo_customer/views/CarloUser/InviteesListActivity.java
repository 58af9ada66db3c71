/*
 * Lists the invitees passed in the launching intent under the "invitees" extra. onCreate sets the
 * layout and title and records the screen, then loadInvitees copies the extra and showInvitees
 * binds it to the RecyclerView. showInvitees depends on recyclerView, which only setupViews
 * assigns.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.InvitationAdapter;
import app.ui.common.ScreenTracker;
import app.wallet.KeyValue;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteesListActivity extends BaseActivity {

    List<KeyValue> invitees = new ArrayList<>();
    RecyclerView recyclerView;


    protected void showInvitees() {
        // The empty-state view is only ever made visible here, never hidden again. The adapter is
        // still attached with the empty list.
        if (invitees.size() == 0) {
            findViewById(R.id.no_invitations_yet).setVisibility(View.VISIBLE);
        }
        InvitationAdapter adapter = new InvitationAdapter(getActivityContext(), invitees);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitees_list);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.invitees_title));
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
        loadInvitees();

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setupViews() {
        // Vertical list with a custom divider drawable between rows. The same view is stored in
        // the field for showInvitees.
        RecyclerView rcGroup = findViewById(R.id.invitees_list);
        LinearLayoutManager llmGroups = new LinearLayoutManager(getActivityContext());
        rcGroup.setLayoutManager(llmGroups);
        recyclerView = rcGroup;
        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivityContext(), llmGroups.getOrientation());
        itemDecor.setDrawable(ContextCompat.getDrawable(getActivityContext(), R.drawable.divider));
        rcGroup.addItemDecoration(itemDecor);
    }

    @Override
    protected void setupListeners() {

    }

    protected void loadInvitees() {
        invitees = new ArrayList<>();
        // The extra must be a serialized list of KeyValue. If it is absent, getSerializableExtra
        // returns null and addAll throws NullPointerException.
        invitees.addAll((ArrayList<KeyValue>) getIntent().getSerializableExtra("invitees"));
        showInvitees();
    }
}
