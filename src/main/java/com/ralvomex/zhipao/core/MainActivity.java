package com.ralvomex.zhipao.core;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.data.UserDao;

/**
 * The launcher: the home screen (HomeFragment) with the user drawer (NavigationDrawerFragment) at
 * the end side. It restores the user saved at the last login and binds BluetoothLeService2 for
 * the home screen's Start.
 */
public class MainActivity extends BaseBleActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment navigationDrawerFragment;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session starts empty in every process; the user stored at login (and deleted at
        // logout) is the one logged in.
        if (!getMyApp().getUserSession().isLoggedIn()) {
            getMyApp().getUserSession().setCurrentUser(new UserDao(this).getLatestUser());
        }

        setContentView(R.layout.activity_main);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

        // On this screen the title bar's back area opens the drawer instead of closing the app.
        getTitleBar().getCustomView().findViewById(R.id.left_box)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleDrawer();
                    }
                });

        bindBleService();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, HomeFragment.newInstance(position + 1))
                .commit();
    }

    /**
     * Called by the section's fragment when it is attached (also while the activity is being
     * recreated, before the title bar exists); the home screen is the only section and carries
     * the app's name as its title.
     */
    public void onSectionAttached(int sectionNumber) {
        setTitle(R.string.app_name);
    }

    /**
     * The home button opens and closes the drawer; BaseBleActivity would finish the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleDrawer() {
        if (navigationDrawerFragment.isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }
}
