/*
 * Shows the members list and filters it as the user types: the adapter starts empty, each change
 * of the search text goes to adapter.filter, and refreshMembers fills the list.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SearchView;

import com.galdevan.ihp.R;
import com.galdevan.ihp.view.base.BaseActivity;

import java.util.ArrayList;

/**
 * The members list: every member with Follow/Unfollow and Send message, and a search box that
 * filters the list by name.
 */
public class AllMembersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        final AllMembersAdapter adapter = new AllMembersAdapter(this, new ArrayList<>());
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        ((SearchView) findViewById(R.id.search_txt)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the SearchView's default handling; filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }
        });
        // Loading starts only once the adapter is attached to the list and the search listener is
        // in place.
        adapter.refreshMembers();
    }
}
