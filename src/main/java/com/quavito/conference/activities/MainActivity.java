/*
 * Runs the app's main screen, which has a toolbar, a side drawer and one content area. Each drawer
 * entry selects one of seven fragments to place in main_contents. Drawer clicks only store a code
 * in menuitemclicked and set the title; the fragment is swapped in later, from the drawer's close
 * callback. The toolbar can flip into a search bar, which sends open, query and close events to
 * whichever fragment registered a FragmentSearchListener. On creation the activity also starts
 * push registration and a version check, and, on first login with a network, five AsyncTasks that
 * download event data into SharedPreferenceManager.
 */
package com.quavito.conference.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestGetEventAgenda;
import com.quavito.conference.http.RequestGetEventCommittee;
import com.quavito.conference.http.RequestGetEventExhibitors;
import com.quavito.conference.http.RequestGetEventSpeakers;
import com.quavito.conference.http.RequestGetMyAgenda;
import com.quavito.conference.http.RequestGetVersionNumber;
import com.quavito.conference.http.UpdateGCMID;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    RelativeLayout drawerView;
    RelativeLayout mainView;
    ImageView img_menu;
    ImageView img_search;
    TextView txt_toolbar_title;
    TextView txt_username;
    TextView txt_user_skill;
    RelativeLayout rl_home;
    RelativeLayout rl_myagenda;
    RelativeLayout rl_speakers;
    RelativeLayout rl_committee;
    RelativeLayout rl_exhibitors;
    RelativeLayout rl_contactus;
    RelativeLayout rl_quiz;
    RelativeLayout rl_logout;
    RelativeLayout rl_floating_myagenda;
    /**
     * Holds the code of the drawer entry picked last, from 1 to 7, and fragments[code - 1] is the
     * fragment it loads; for example, 3 selects fragments[2], FragmentSpeakers. 0 means no swap is
     * pending. onDrawerClosed sets the code back to 0 after using it, so closing the drawer again
     * does not reload the same fragment.
     */
    int menuitemclicked=0;
    SharedPreferenceManager spm;
    GoogleCloudMessaging gcm;

    /**
     * Runs parallel to fragments: arr_title[i] is the toolbar title for fragments[i], so both
     * arrays must keep the same order and the same seven entries.
     */
    final String arr_title[]={"PROGRAM","MY AGENDA","FACULTY","EXHIBITORS","CONTACT US","COMMITTEE","QUIZ"};
    /**
     * Class names are given as strings because Fragment.instantiate creates each fragment by
     * reflection. If a fragment class is renamed or moved, this string must be changed by hand,
     * because the compiler does not check it.
     */
    final String fragments[]={"com.quavito.conference.activities.FragmentHome","com.quavito.conference.activities.FragmentMyAgenda","com.quavito.conference.activities.FragmentSpeakers","com.quavito.conference.activities.FragmentExhibitors","com.quavito.conference.activities.FragmentContactUs","com.quavito.conference.activities.FragmentCommittee","com.quavito.conference.activities.FragmentQuiz"};
    View layout_toolbar;
    View layout_search;
    TextView txt_cancel_search;
    EditText et_search;
    /**
     * Is true while the search bar covers the toolbar; onBackPressed and onPause read it to decide
     * whether to close search first.
     */
    boolean isSearchVisible = false;
    /**
     * Is set by the fragment on screen through setFragmentSearchListener. The search handlers call
     * it without a null check, so a fragment must register one before the search icon is used.
     */
    public FragmentSearchListener fragmentSearchListener;
    /**
     * Is registered by a fragment that can be refreshed; reloadQuiz calls onRefresh on it without
     * a null check, so it must be set first.
     */
    public FragmentRefreshListener fragmentRefreshListener;
    /**
     * Serves as scratch space for GetMyAgendaAsyncTask. myagendaids holds the IDs stored before a
     * sync and myagendanewids holds the IDs the server returned; the difference between them
     * decides which IDs get removed.
     */
    List<String> myagendaids=new ArrayList<>();
    List<String> myagendanewids=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The status bar colour calls need API 21 (Lollipop); older devices keep the theme's
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // spm and gcm are created before initViews and the tasks below, because setUserInfo, sync
        // and GCMRequest read them.
        spm=new SharedPreferenceManager(this);
        gcm=GoogleCloudMessaging.getInstance(this);
        // initViews must run before setUpNavigationDrawer and setUserInfo, which attach listeners
        // and text to the views it looks up.
        initViews();
        setUpNavigationDrawer();
        setUserInfo();

        // Only the presence of the isquiz extra is checked, not its value. With the extra, the
        // screen opens straight on the quiz (index 6 in both arrays) and hides the floating My
        // Agenda button. Without it, the program screen (index 0) is shown.
        if(getIntent().hasExtra("isquiz")){
            rl_floating_myagenda.setVisibility(View.GONE);
            txt_toolbar_title.setText(arr_title[6]);
            FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.main_contents, Fragment.instantiate(this, fragments[6]));
            tx.commit();
        }
        else {
            txt_toolbar_title.setText(arr_title[0]);
            FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.main_contents,Fragment.instantiate(this,fragments[0]));
            tx.commit();
        }

        // The search views are looked up here, outside initViews. They are only used by the
        // listeners attached below and by onBackPressed and onPause, which all run after onCreate
        // returns.
        layout_search=findViewById(R.id.layout_search);
        layout_toolbar=findViewById(R.id.layout_toolbar);
        txt_cancel_search=(TextView)findViewById(R.id.txt_cancel_search);
        et_search=(EditText)findViewById(R.id.et_search);

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is a flip. The toolbar turns 90 degrees about its X axis until it is
                // edge-on. When that 200 ms animation ends, the search bar starts at -90 and turns
                // to 0, so the swap happens while both views are edge-on. A ViewPropertyAnimator
                // keeps its listener between animate() calls. The setListener(null) on the second
                // animation stops the search bar from inheriting a listener set on it earlier by
                // the close path, which would otherwise hide it again when this animation ends.
                layout_toolbar.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout_toolbar.setVisibility(View.INVISIBLE);
                        layout_search.setRotationX(-90);
                        layout_search.setVisibility(View.VISIBLE);

                        layout_search.animate().rotationX(0).setDuration(200).setListener(null);
                    }
                });
                // The flag and onSearchOpened are set right away, not when the animation ends, so
                // the fragment enters search mode while the bar is still flipping.
                isSearchVisible=true;
                getFragmentSearchListener().onSearchOpened();
                // Focus is taken and the keyboard is forced open so typing can start at once.
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the
                // cancel, back and pause paths do with hideSoftInputFromWindow.
                et_search.requestFocus();
                et_search.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }
        });
        txt_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the text first fires the TextWatcher with an empty string. The fragment
                // therefore receives onSearch("") before onSearchClosed and can reset its filter.
                et_search.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                // This reverses the opening flip. The search bar turns edge-on and is hidden, then
                // the toolbar turns back from -90 to 0. setListener(null) clears the hide listener
                // so it does not run again.
                layout_search.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout_search.setVisibility(View.INVISIBLE);
                        layout_toolbar.setRotationX(-90);
                        layout_toolbar.setVisibility(View.VISIBLE);
                        layout_toolbar.animate().rotationX(0).setDuration(200).setListener(null);
                    }
                });
                // The fragment leaves search mode right away, while the flip is still running.
                getFragmentSearchListener().onSearchClosed();
                isSearchVisible=false;

            }
        });

        // Every change calls onSearch with the full current text, not only the changed part. This
        // covers typed keys, pastes and setText calls. For example, typing "ab" sends "a" and then
        // "ab".
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                getFragmentSearchListener().onSearch(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Push registration is started only when CMethods reports a connection. The version check
        // starts in every case; its onPostExecute does nothing when the response is empty.
        if(CMethods.isConnectedToInternet(this)){
            GCMRequest _task=new GCMRequest(this);
            _task.execute();
        }
        VersionCheckAsyncTask _task=new VersionCheckAsyncTask(this);
        _task.execute();

        // The full download runs only when the stored flag reads "1" and a network is available.
        // sync sets the flag to "0", so later launches skip this block.
        if(spm.getIsFirstTimeLogin().equals("1")&&CMethods.isNetworkAvailable(this)){
            sync();
        }

    }
    /**
     * Starts five AsyncTasks; each fetches one dataset and stores it through spm when the server
     * reports success. On current Android versions, execute() queues AsyncTasks on one serial
     * executor, so they run one after another in this order, each showing its own loader. The flag
     * is cleared as soon as the tasks are queued, before any of them finishes, so onCreate will
     * not start them again whether they succeed or not.
     */
    public void sync(){
        GetExhibitorsAsyncTask _task1=new GetExhibitorsAsyncTask(this);
        _task1.execute();
        GetSpeakersAsyncTask _task2=new GetSpeakersAsyncTask(this);
        _task2.execute();
        GetCommitteeAsyncTask _task3=new GetCommitteeAsyncTask(this);
        _task3.execute();
        GetAgendaDataAsyncTask _task4=new GetAgendaDataAsyncTask(this);
        _task4.execute();
        GetMyAgendaAsyncTask _task5=new GetMyAgendaAsyncTask(this);
        _task5.execute();

        spm.setIsFirstTimeLogin("0");
    }
    /**
     * Fills the drawer header from the login JSON stored by spm. For example, first_name "A",
     * last_name "B" and designation "C" display as "A B" and "C". A missing key or unparsable text
     * throws JSONException, which is only printed; any view set before the failure keeps its new
     * text.
     */
    public void setUserInfo(){
        JSONObject jo = null;
        try {
            jo = new JSONObject(spm.getLoginData());
            txt_username.setText(jo.getString("first_name")+" "+jo.getString("last_name"));

            txt_user_skill.setText(jo.getString("designation"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Caches the views from activity_main that the drawer, title and button logic use. An id
     * missing from the layout leaves its field null, and the failure shows up later, when a
     * listener or text is applied to it.
     */
    public void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView=(RelativeLayout)findViewById(R.id.drawerView);
        mainView=(RelativeLayout)findViewById(R.id.mainView);
        img_menu=(ImageView)findViewById(R.id.img_menu);
        img_search=(ImageView)findViewById(R.id.img_search);
        txt_toolbar_title=(TextView)findViewById(R.id.txt_toolbar_title);
        txt_username=(TextView)findViewById(R.id.txt_username);
        txt_user_skill=(TextView)findViewById(R.id.txt_user_skill);

        rl_home=(RelativeLayout)findViewById(R.id.rl_home);
        rl_myagenda=(RelativeLayout)findViewById(R.id.rl_myagenda);
        rl_speakers=(RelativeLayout)findViewById(R.id.rl_speakers);
        rl_committee=(RelativeLayout)findViewById(R.id.rl_committee);
        rl_exhibitors=(RelativeLayout)findViewById(R.id.rl_exhibitors);
        rl_quiz=(RelativeLayout)findViewById(R.id.rl_quiz);
        rl_contactus=(RelativeLayout)findViewById(R.id.rl_contactus);
        rl_logout=(RelativeLayout)findViewById(R.id.rl_logout);
        rl_floating_myagenda=(RelativeLayout)findViewById(R.id.rl_floating_myagenda);
    }
    /**
     * Connects the toolbar, the drawer toggle and every drawer entry. Each entry handler only sets
     * menuitemclicked, the title, the search icon and the floating button, then closes the drawer;
     * the fragment is loaded afterwards by onDrawerClosed.
     */
    public void setUpNavigationDrawer() {

        // setSupportActionBar runs only when the layout has a toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // The two string resources are the accessibility descriptions announced when the drawer
        // opens and closes.
        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {

            // The chosen fragment is swapped in only once the drawer has finished closing
            public void onDrawerClosed(View view) {
                    // Maps the codes to fragments: 1 loads fragments[0], and so on up to 7, which
                    // loads fragments[6]. For example, code 5 loads fragments[4],
                    // FragmentContactUs. Any other value, such as 0 after the drawer is closed by
                    // a swipe with no entry picked, just resets the code and keeps the current
                    // fragment.
                    if(menuitemclicked==1){
                        menuitemclicked=0;
                        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[0]));
                        tx.commit();
                    }
                    else if(menuitemclicked==2){
                        menuitemclicked=0;
                        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[1]));
                        tx.commit();
                    }
                    else if(menuitemclicked==3){
                        menuitemclicked=0;
                        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[2]));
                        tx.commit();
                    }
                    else if(menuitemclicked==4){
                        menuitemclicked=0;
                        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[3]));
                        tx.commit();
                    }
                    else if(menuitemclicked==5){
                        menuitemclicked=0;
                        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[4]));
                        tx.commit();
                    }
                    else if(menuitemclicked==6){
                        menuitemclicked=0;
                        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[5]));
                        tx.commit();
                    }
                    else if(menuitemclicked==7){
                        menuitemclicked=0;
                        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[6]));
                        tx.commit();
                    }
                    else{
                        menuitemclicked=0;
                    }


                // Asks the framework to rebuild the options menu after the drawer state changes.
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();

                // Hides the keyboard so it does not stay over the open drawer while search text is
                // being typed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }

            // Pushes the main content aside together with the drawer
            public void onDrawerSlide(View drawerView, float slideOffset) {


                super.onDrawerSlide(drawerView, slideOffset);

                // slideOffset goes from 0 (closed) to 1 (open). With a 280 px drawer at offset
                // 0.5, the main view moves 140 px. bringChildToFront keeps the drawer drawn above
                // the moved content, and requestLayout applies the new child order.
                mainView.setTranslationX(slideOffset * drawerView.getWidth());
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }
        };


        // The toggle receives drawer events through this listener, which is how the overridden
        // callbacks above get called.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // A transparent scrim leaves the content undimmed while it slides along with the drawer.
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this,android.R.color.transparent));

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DrawerLayout opens the child whose layout_gravity matches START and throws if no
                // such drawer exists in the layout.
                mDrawerLayout.openDrawer(Gravity.START);

            }
        });
        // The program entry is the only drawer entry that shows the floating My Agenda button
        // again; every other entry hides it.
        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuitemclicked=1;
                txt_toolbar_title.setText(arr_title[0]);
                img_search.setVisibility(View.VISIBLE);
                rl_floating_myagenda.setVisibility(View.VISIBLE);
                mDrawerLayout.closeDrawers();
            }
        });
        rl_myagenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuitemclicked=2;
                txt_toolbar_title.setText(arr_title[1]);
                img_search.setVisibility(View.VISIBLE);
                rl_floating_myagenda.setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
            }
        });
        rl_speakers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuitemclicked=3;
                txt_toolbar_title.setText(arr_title[2]);
                img_search.setVisibility(View.VISIBLE);
                rl_floating_myagenda.setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
            }
        });
        rl_exhibitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuitemclicked=4;
                txt_toolbar_title.setText(arr_title[3]);
                img_search.setVisibility(View.VISIBLE);
                rl_floating_myagenda.setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
            }
        });
        // Contact us and quiz set the search icon to INVISIBLE rather than GONE, so it keeps its
        // toolbar space and the title does not move.
        rl_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuitemclicked=5;
                txt_toolbar_title.setText(arr_title[4]);
                img_search.setVisibility(View.INVISIBLE);
                rl_floating_myagenda.setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
            }
        });
        rl_committee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuitemclicked=6;
                txt_toolbar_title.setText(arr_title[5]);
                img_search.setVisibility(View.VISIBLE);
                rl_floating_myagenda.setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
            }
        });
        rl_quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuitemclicked=7;
                txt_toolbar_title.setText(arr_title[6]);
                img_search.setVisibility(View.INVISIBLE);
                rl_floating_myagenda.setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
            }
        });

        // Logout asks for confirmation in a custom yes/no dialog. Only "yes" clears the stored
        // session through spm and moves to LoginActivity.
        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog=new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.alert_dialogue_yesno);
                dialog.setTitle(null);

                TextView txt_title=(TextView)dialog.findViewById(R.id.txt_title);
                TextView txt_subtitle=(TextView)dialog.findViewById(R.id.txt_subtitle);
                TextView txt_yes=(TextView)dialog.findViewById(R.id.txt_yes);
                TextView txt_no=(TextView)dialog.findViewById(R.id.txt_no);

                txt_title.setText("Logout");
                txt_subtitle.setText("Do you want to logout?");

                txt_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The dialog is dismissed before finish(), so its window is not left
                        // attached to an activity that is finishing.
                        dialog.dismiss();

                                    spm.logOut();
                                    Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    // finish() removes this activity, so Back from the login
                                    // screen does not return to the logged-out main screen.
                                    finish();
                    }

                });

                txt_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // A transparent window background drops the default dialog frame, so only the
                // layout's own shape shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // getAttributes returns the window's own LayoutParams, so setting windowAnimations
                // on it before show() applies the enter and exit animation.
                final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                lp.windowAnimations = R.style.PassChangeDialogAnimation;
                dialog.show();
            }
        });

        rl_floating_myagenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyAgenda();
            }
        });
    }
    /**
     * Lets the floating button and other callers open My Agenda directly, without the drawer and
     * without menuitemclicked. It hides the floating button because that button leads to this same
     * screen.
     */
    public void openMyAgenda(){
        txt_toolbar_title.setText(arr_title[1]);
        rl_floating_myagenda.setVisibility(View.GONE);
        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[1]));
        tx.commit();
    }
    /**
     * Works like openMyAgenda but for the program screen, and makes the floating My Agenda button
     * visible again.
     */
    public void openHome(){
        txt_toolbar_title.setText(arr_title[0]);
        rl_floating_myagenda.setVisibility(View.VISIBLE);
        FragmentTransaction tx=getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(MainActivity.this, fragments[0]));
        tx.commit();
    }
    /**
     * Passes the call to the fragment registered through setFragmentRefreshListener; the listener
     * must be set before this is called.
     */
    public void reloadQuiz(){
        getFragmentRefreshListener().onRefresh();

    }

    // declare a custom interface
    public interface FragmentRefreshListener{
        public void onRefresh();
    }

    // declare a method to set listener
    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;

    }
    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    /**
     * Calls arrive in this order: onSearchOpened, then any number of onSearch calls, then
     * onSearchClosed. The close paths clear the text first, so an onSearch("") comes just before
     * onSearchClosed.
     */
    public interface FragmentSearchListener{
        public void onSearchOpened();
        public void onSearch(String s);
        public void onSearchClosed();
    }

    // declare a method to set listener
    public void setFragmentSearchListener(FragmentSearchListener fragmentSearchListener) {
        this.fragmentSearchListener = fragmentSearchListener;
    }
    public FragmentSearchListener getFragmentSearchListener() {
        return fragmentSearchListener;
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open search bar, using the same steps as the cancel button. Only
        // when search is already closed does it finish the activity, without calling
        // super.onBackPressed.
        if(isSearchVisible){
        et_search.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        layout_search.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layout_search.setVisibility(View.INVISIBLE);
                layout_toolbar.setRotationX(-90);
                layout_toolbar.setVisibility(View.VISIBLE);
                layout_toolbar.animate().rotationX(0).setDuration(200).setListener(null);
            }
        });
        getFragmentSearchListener().onSearchClosed();
        isSearchVisible=false;}
        else{
            finish();
        }

    }

    /**
     * Lets a caller replace the title taken from arr_title, for example with text for a nested
     * screen.
     */
    public void changeTitle(String title){
        txt_toolbar_title.setText(title);}

    /**
     * Moves the floating My Agenda button up by distance pixels; 60 puts it 60 px above its layout
     * position, and 0 puts it back. The value is absolute, not added to the current offset.
     */
    public void hideHeader(int distance){
        rl_floating_myagenda.setTranslationY(-distance);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing closes an open search with the same steps as cancel, so on return the toolbar
        // shows and the fragment is out of search mode.
        if(isSearchVisible){
            et_search.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            layout_search.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout_search.setVisibility(View.INVISIBLE);
                    layout_toolbar.setRotationX(-90);
                    layout_toolbar.setVisibility(View.VISIBLE);
                    layout_toolbar.animate().rotationX(0).setDuration(200).setListener(null);
                }
            });
            getFragmentSearchListener().onSearchClosed();
            isSearchVisible=false;}
    }

    /**
     * Downloads the user's own agenda and stores the raw data through spm.setMyAgenda. It then
     * brings the per-item ID list kept by spm in line with the IDs the server returned.
     */
    class GetMyAgendaAsyncTask extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String response;
        Context _ctx;
        public GetMyAgendaAsyncTask(Context ctx) {
            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader is built and shown on the UI thread before the request starts.
            // setCancelable(false) stops Back from closing it while the request runs.
            pd= CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {


            // Runs on a background thread. The reply goes through the response field, not the
            // return value; onPostExecute reads it on the UI thread after this method returns.
            RequestGetMyAgenda _request=new RequestGetMyAgenda(_ctx);
            response= _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(pd.isShowing())
                pd.dismiss();

            // An empty response skips parsing, so the stored agenda and IDs stay as they were.
            if(!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    // A status of "1" means success; any other status shows the server's msg as a
                    // toast and stores nothing.
                    if(jo.getString("status").equals("1")) {

                        // Both lists are fields, so they are cleared at the start of each run;
                        // otherwise IDs from an earlier sync would mix in.
                        myagendaids.clear();
                        myagendanewids.clear();
                        // Takes a snapshot of the IDs stored before this sync, for example
                        // ["4","7","9"]. Each element is kept in its string form, so numeric and
                        // string IDs compare alike.
                        JSONArray ja_myagendaids = new JSONArray(spm.getMyAgendaIDs());
                        for (int i = 0; i < ja_myagendaids.length(); i++) {
                            myagendaids.add(ja_myagendaids.get(i).toString());
                        }

                        String data=jo.getString("data");
                        spm.setMyAgenda(data);

                        // data is an array of groups, and each group holds an agenda_items array
                        // of objects with an id. Every id is added to spm and recorded in
                        // myagendanewids, so adding happens before any removal.
                        JSONArray ja_data = new JSONArray(data);
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject jo_lvl1 = new JSONObject(ja_data.get(i).toString());

                            String agenda_items=jo_lvl1.getString("agenda_items");

                            JSONArray ja_agenda_items = new JSONArray(agenda_items);
                            for (int j = 0; j < ja_agenda_items.length(); j++) {
                                JSONObject jo_lvl2 = new JSONObject(ja_agenda_items.get(j).toString());
                                String id=jo_lvl2.getString("id");
                                spm.addToMyAgenda(id);
                                myagendanewids.add(id);
                            }

                        }

                        // Drop locally stored agenda items the server no longer returns
                        for (int i = 0; i < myagendaids.size(); i++) {
                            // For example, stored IDs ["4","7","9"] and returned IDs
                            // ["4","9","12"] lead to adding 4, 9 and 12, then removing only 7.
                            // contains scans the list, so this check costs about old count times
                            // new count comparisons.
                            if(!myagendanewids.contains(myagendaids.get(i))){
                                spm.removeFromMyAgenda(myagendaids.get(i));
                            }
                        }

                    }
                    else{
                        String msg=jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this,msg);
                    }

                } catch (JSONException e) {
                    // On a malformed response or a missing key, parsing stops at that point. The
                    // setMyAgenda call and any IDs already added stay in place, and the removal
                    // pass does not run.
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Fetches the full event agenda and stores the data text through spm.setAgenda. The loader,
     * status and msg handling match GetMyAgendaAsyncTask, without the ID bookkeeping.
     */
    class GetAgendaDataAsyncTask extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String response;
        Context _ctx;
        public GetAgendaDataAsyncTask(Context ctx) {
            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            pd= CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {

            RequestGetEventAgenda _request=new RequestGetEventAgenda(_ctx);
            response=_request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(pd.isShowing())
                pd.dismiss();

            if(!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    if(jo.getString("status").equals("1")) {
                        String data=jo.getString("data");
                        // The data value is stored as text, without further parsing here.
                        spm.setAgenda(data);
                    }
                    else{
                        String msg=jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Uses the same flow for the committee list, stored with spm.setCommittee.
     */
    class GetCommitteeAsyncTask extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String response;
        Context _ctx;
        public GetCommitteeAsyncTask(Context ctx) {
            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            pd= CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {

            RequestGetEventCommittee _request=new RequestGetEventCommittee(_ctx);
            response=_request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(pd.isShowing())
                pd.dismiss();

            if(!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    if(jo.getString("status").equals("1")) {
                        String data=jo.getString("data");
                        spm.setCommittee(data);
                    }
                    else{
                        String msg=jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Uses the same flow for the speakers list (the FACULTY entry), stored with spm.setSpeakers.
     */
    class GetSpeakersAsyncTask extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String response;
        Context _ctx;
        public GetSpeakersAsyncTask(Context ctx) {
            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            pd= CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {

            RequestGetEventSpeakers _request=new RequestGetEventSpeakers(_ctx);
            response=_request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(pd.isShowing())
                pd.dismiss();

            if(!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    if(jo.getString("status").equals("1")) {
                        String data=jo.getString("data");
                        spm.setSpeakers(data);
                    }
                    else{
                        String msg=jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Uses the same flow for the exhibitors list, stored with spm.setExhibitors.
     */
    class GetExhibitorsAsyncTask extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String response;
        Context _ctx;
        public GetExhibitorsAsyncTask(Context ctx) {
            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            pd= CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {

            RequestGetEventExhibitors _request=new RequestGetEventExhibitors(_ctx);
            response=_request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(pd.isShowing())
                pd.dismiss();

            if(!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    if(jo.getString("status").equals("1")) {
                        String data=jo.getString("data");
                        spm.setExhibitors(data);
                    }
                    else{
                        String msg=jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Sends a push registration id, given as the first execute argument, to the server through
     * UpdateGCMID. It shows no loader, and a JSON parse error appears as a toast with the
     * exception text.
     */
    class UpdateDeviceIDAsyncTask extends AsyncTask<String,String,String> {

        String response="";
        Context _ctx;
        public UpdateDeviceIDAsyncTask(Context ctx) {

            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {

            UpdateGCMID _updateGCMID=new UpdateGCMID(_ctx);
            // args0[0] must be supplied; GCMRequest passes its regid here.
            response=_updateGCMID.requestInit(args0[0]);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    if(jo.getString("status").equals("1")){
                        String msg=jo.getString("msg");
                    }
                    else{
                        String msg=jo.getString("msg");
                    }

                } catch (JSONException e) {

                    CMethods.ShowToast(_ctx,e.toString());
                }
            }
        }
    }

    /**
     * Registers with GCM on a background thread, using the sender id from CValues, then starts
     * UpdateDeviceIDAsyncTask with the result. The second task is started from onPostExecute
     * because AsyncTask.execute must be called on the UI thread.
     */
    class GCMRequest extends AsyncTask<String,String,String>{

        Context _ctx;
        String regid="";
        public GCMRequest(Context ctx) {
            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {

            try {
                // gcm.register blocks on network I/O, which is why it runs in doInBackground. On
                // an IOException the error is logged and regid stays "".
                regid=gcm.register(CValues.GCM_SENDER_ID);
                Logger.log("gcmid received");
            } catch (IOException e) {
                Logger.log(e.toString());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

            // An empty regid means registration did not succeed, so no server update is sent.
            if(!regid.equals("")){
                UpdateDeviceIDAsyncTask _task=new UpdateDeviceIDAsyncTask(MainActivity.this);
                _task.execute(regid);
            }
        }
    }
    /**
     * Fetches the published version number and compares it with CValues.APP_VERSION. If they
     * differ in any way, higher or lower, it offers an update dialog.
     */
    class VersionCheckAsyncTask extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String response;
        Context _ctx;
        public VersionCheckAsyncTask(Context ctx) {
            _ctx=ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader is built from _ctx and set up here, but show() is not called. The check
            // therefore runs without blocking the screen, and the isShowing test below finds the
            // loader hidden.
            pd= CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args0) {

            RequestGetVersionNumber _request=new RequestGetVersionNumber(_ctx);
            response=_request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(pd.isShowing())
                pd.dismiss();

            if(!response.equals("")){
                try {
                    JSONObject jo=new JSONObject(response);
                    String version=jo.getString("version");
                    // This is plain string equality. "1.10" and "1.1" count as different, and so
                    // does a server version older than the app's own.
                    if(!version.equals(CValues.APP_VERSION)){
                        final Dialog dialog=new Dialog(MainActivity.this);
                        dialog.setContentView(R.layout.alert_dialogue_yesno);
                        dialog.setTitle(null);

                        TextView txt_title=(TextView)dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle=(TextView)dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_yes=(TextView)dialog.findViewById(R.id.txt_yes);
                        TextView txt_no=(TextView)dialog.findViewById(R.id.txt_no);

                        txt_title.setText("Info");
                        txt_subtitle.setText("New version of Confera app is available on playstore. Click update button to download new version.");
                        // The shared yes/no layout is reused, with its buttons relabelled UPDATE
                        // and SKIP.
                        txt_yes.setText("UPDATE");
                        txt_no.setText("SKIP");

                        txt_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Opens a view intent on the store listing URL built from this
                                // app's package name; the system chooses which app handles it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

                            }

                        });

                        txt_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                        lp.windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }


                } catch (JSONException e) {
                    // A reply without a version key, or with invalid JSON, is only logged, and no
                    // dialog appears.
                    Logger.log(e.toString());
                }

            }

        }
    }
}
