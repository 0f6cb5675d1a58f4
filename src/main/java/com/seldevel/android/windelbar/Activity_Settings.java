/*
 * Shows the user's push and newsletter settings from the shared PersonM.UserM.Settings object and
 * sends every change to the server through wsApi. onCreate finds the views, sets up the toolbar,
 * then draws the current state in loadPageData. togglePush, toggleEmails and radioClicked change
 * the shared object and then call Settings_Update with the whole object; the two switch handlers
 * also redraw first. onResume and onPause report this activity's visibility to App_Seldevel.
 */
package com.seldevel.android.windelbar;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

public class Activity_Settings extends AppCompatActivity {

    TextView mToolbarTitle;
    private ImageView mBackNavigation;


    DrawerLayout mDrawerLayout;

    ImageView mIconPush;
    ImageView mIconEmail;

    LinearLayout mEmailFrequencySection;

    Switch mBtnPush;
    Switch mBtnEmail;

    RadioButton mRadioAll;
    RadioButton mRadio3Week;
    RadioButton mRadio1Week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Order matters: initPageData and loadPageData use fields that initUiRefs assigns, so
        // calling them first would throw NullPointerException.
        initUiRefs();
        initPageData();
        // serverFetch only calls loadPageData, which reads the settings already held in
        // PersonM.UserM; no request is sent here.
        serverFetch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App_Seldevel marks the app visible, stores the recently-active flag and keeps a weak
        // reference to this activity as the last one seen. onPause records the same things with
        // the paused state and also requests a garbage collection.
        App_Seldevel.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App_Seldevel.activityPaused(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/Up button behaves like back
        if (item.getItemId() == android.R.id.home)  {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the slide-out animation replaces the default exit for this
        // finishing activity. The toolbar arrow, the action bar Home item and the system Back key
        // all end here and animate the same way.
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }


    /**
     * Find all views on activity_settings.xml layout
     */
    void initUiRefs()   {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarText_title);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.settings_drawerLayout);
        // Lock cart drawer
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mIconPush = (ImageView) findViewById(R.id.settings_iconPush);
        mIconEmail = (ImageView) findViewById(R.id.settings_iconEmail);
        mEmailFrequencySection = (LinearLayout) findViewById(R.id.settings_emailFrequencySection);

        mBtnPush = (Switch) findViewById(R.id.settings_btnPush);
        mBtnEmail = (Switch) findViewById(R.id.settings_btnEmail);

        mRadioAll = (RadioButton) findViewById(R.id.settings_radioAll);
        mRadio3Week = (RadioButton) findViewById(R.id.settings_radio3Week);
        mRadio1Week = (RadioButton) findViewById(R.id.settings_radio1Week);
    }


    /**
     * Set up toolbar title and back navigation.
     * */
    void initPageData()   {
        mToolbarTitle.setText(getResources().getString(R.string.item_settings));
        mBackNavigation = (ImageView) findViewById(R.id.ivBackToolbar);

        // Back navigation press
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    void serverFetch()  {
        loadPageData();
    }


    void loadPageData()   {

        // The info icon is shown only while its setting is off, so turning push on hides it.
        if (PersonM.UserM.Settings.pushNotifications)    {mIconPush.setVisibility(View.GONE);}
        else                 {mIconPush.setVisibility(View.VISIBLE);}

        if (PersonM.UserM.Settings.newsletter)      {
            mEmailFrequencySection.setVisibility(View.VISIBLE);
            mIconEmail.setVisibility(View.GONE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the section's space in the layout, so the views
            // below it do not shift when the newsletter is toggled.
            mEmailFrequencySection.setVisibility(View.INVISIBLE);
            mIconEmail.setVisibility(View.VISIBLE);
        }

        // Set correct positions for switch buttons
        mBtnPush.setChecked(PersonM.UserM.Settings.pushNotifications);
        mBtnEmail.setChecked(PersonM.UserM.Settings.newsletter);

        // Set radio selected
        if (PersonM.UserM.Settings.newsletterFrequency == 1)
            mRadioAll.setChecked(true);
        else if (PersonM.UserM.Settings.newsletterFrequency == 2)
            mRadio3Week.setChecked(true);
        else if (PersonM.UserM.Settings.newsletterFrequency == 3)
            mRadio1Week.setChecked(true);


    }





    public void togglePush(View view)
    {
        // The cast expects the tapped Switch. The setting is changed locally before the redraw,
        // because loadPageData reads it back from PersonM.UserM.
        PersonM.UserM.Settings.pushNotifications =  ((Switch) view).isChecked();
        // Refresh view
        loadPageData();
        // Update server
        wsApi.Instance().Settings_Update(this, PersonM.UserM.Id, PersonM.UserM.Settings);
    }

    public void toggleEmails(View view)
    {
        PersonM.UserM.Settings.newsletter =  ((Switch) view).isChecked();
        // Refresh view
        loadPageData();
        // Update server
        wsApi.Instance().Settings_Update(this, PersonM.UserM.Id, PersonM.UserM.Settings);
    }

    public void radioClicked(View view)   {
        RadioButton rb = (RadioButton) view;

        // The frequency codes are 1 for the all radio, 2 for the 3-week radio and 3 for the 1-week
        // radio, the same mapping loadPageData reads back. Any other id leaves the frequency
        // unchanged but still sends the update. No redraw is done, since the tapped radio already
        // shows as checked.
        if (rb.getId() == R.id.settings_radioAll)
        {PersonM.UserM.Settings.newsletterFrequency = 1;}
        else if (rb.getId() == R.id.settings_radio3Week)
        {PersonM.UserM.Settings.newsletterFrequency = 2;}
        else if (rb.getId() == R.id.settings_radio1Week)
        {PersonM.UserM.Settings.newsletterFrequency = 3;}
        // Update server
        wsApi.Instance().Settings_Update(this, PersonM.UserM.Id, PersonM.UserM.Settings);
    }


    public void infoPush(View view)   {
        // The push text is the default and only the email icon swaps it, so any other view id
        // shows the push text.
        String message = "Something about push notifications";
        if(view.getId() == R.id.settings_iconEmail)
        {  message = "Something about emails";  }
        AlertHelper.alertDialogPopop(this, true, message);
    }

}
