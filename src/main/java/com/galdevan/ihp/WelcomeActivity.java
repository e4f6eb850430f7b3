package com.galdevan.ihp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galdevan.ihp.view.DiscoverySettingActivity;
import com.galdevan.ihp.view.PersonalInfoActivity;

/**
 * The launcher: a button for each top-level screen and the container the app's fragments open in.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View menu = findViewById(R.id.menu);
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                menu.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));

        findViewById(R.id.btnRewards).setOnClickListener(v -> startActivity(new Intent(this, RewardsActivity.class)));
        findViewById(R.id.btnMyProfile).setOnClickListener(v -> startActivity(new Intent(this, PersonalInfoActivity.class).putExtra("is_contact", false)));
        findViewById(R.id.btnDiscovery).setOnClickListener(v -> startActivity(new Intent(this, DiscoverySettingActivity.class)));
    }

    public void openFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .addToBackStack(null)
                .commit();
    }
}
