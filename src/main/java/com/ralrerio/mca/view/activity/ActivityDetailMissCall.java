/*
 * Rebuilds a PageCallItem from its Base64 extra and shows it: the title, the number with its call
 * count, and one row per call time from getListTime. If the item cannot be rebuilt, the screen
 * closes at once.
 */
package com.ralrerio.mca.view.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.util.ObjectSerializer;
import com.ralrerio.mca.view.adapter.DetailMissCallAdapter;

import java.io.IOException;

/**
 * The missed calls of one caller: who called and when. Extra "intent_key_1" = the serialized
 * PageCallItem (from the history and the call-back-later notification).
 */
public class ActivityDetailMissCall extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_miss_call);
        PageCallItem pageCall = null;
        try {
            pageCall = (PageCallItem) ObjectSerializer.deserialize(getIntent().getStringExtra("intent_key_1"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when deserialize throws IOException; finishing and returning keeps the lines
        // below from dereferencing it.
        if (pageCall == null) {
            finish();
            return;
        }
        // Drops as many leading characters as COUNTRY_CODE_DEFAULT has and puts 0 in front; with a
        // two-character code, "xx912345678" gives "0912345678". The number must be at least that
        // long.
        String number = "0" + pageCall.getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length());
        ContactItem contact = pageCall.getContact();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The contact name, unless there is no contact or the name is empty; then the local
        // number.
        actionBar.setTitle(contact != null && contact.getName().length() != 0 ? contact.getName() : number);
        ((TextView) findViewById(R.id.tvDetailMissCallNumber)).setText(number + " (" + pageCall.getCallCount() + ")");
        ((ListView) findViewById(R.id.lvDetailMissCall)).setAdapter(new DetailMissCallAdapter(this, pageCall.getListTime()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
