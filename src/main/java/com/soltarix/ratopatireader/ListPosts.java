package com.soltarix.ratopatireader;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * Hosts the post list. When the layout also contains the viewer fragment, selected posts open in
 * that pane instead of a new activity.
 */
public class ListPosts extends ActionBarActivity implements
		ListPostFragment.OnPostSelectedListener {

	// The host activity must implement the PostSelectedListener interface
	// This is how the fragment will communicate with the host activity

	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;

	// To read the user's settings
	SharedPreferences prefs;

	// srl is the swipe-to-refresh layout of the list fragment.
	SwipeRefreshLayout srl;
	Menu mMenu;
	String environment = "0";
	/**
	 * 1 while a FetchPosts pull is running, which blocks a second pull. It is reset by
	 * setRefreshActionButtonState(false) and by UnknownHost.
	 */
	int isRefreshinginbackground = 0;

	String theme = "Light";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// setTheme must run before setContentView, or the dark style is not applied to the
		// inflated views.
		Boolean nightmode = prefs.getBoolean("nightmode", false);
		if (nightmode) {
			theme = "Dark";
			setTheme(R.style.AppThemeDark);

			getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		}

		Boolean fetchAtStartup = prefs.getBoolean("startupfetch", true);
		setContentView(R.layout.activity_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
		if (toolbar == null) {
			Log.wtf("WTF", "NULL");
		}
		setSupportActionBar(toolbar);

		// Each receiver registered here is unregistered in onDestroy(); keep the two lists
		// matched.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				StopSpinning, new IntentFilter("stop_spinning"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				UnknownHost, new IntentFilter("unknown-host"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				NumPostsPrefChanged, new IntentFilter("numposts_pref_changed"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				ThemePrefChanged, new IntentFilter("theme_pref_changed"));


		// Set up the drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// A 40-post fetch happens only on a fresh launch with startupfetch on, not when the
		// activity is recreated with saved state.
		if (savedInstanceState == null && fetchAtStartup) {
			makepull(40);
		}

		ScrollView drawerScroller = (ScrollView) findViewById(R.id.left_drawer_scroller);

		drawerScroller
				.setBackgroundColor(theme.equals("Dark") ? getResources()
						.getColor(R.color.drawer_black) : getResources()
						.getColor(R.color.drawer_white));

		LinearLayout drawer = (LinearLayout) new Drawer(this).getDrawer();
		drawerScroller.addView(drawer);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// ActionBarDrawerToggle(Activity, DrawerLayout layout, int
		// openDrawerContentDesc, int closeDrawerContentDesc)
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// Resets the title only if it still reads "Categories". A category title chosen
				// while the drawer was open is kept.
				if (getSupportActionBar().getTitle().toString()
						.equalsIgnoreCase("Categories")) {
					getSupportActionBar().setTitle("Soltarix");
				}
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getSupportActionBar().setTitle("Categories");
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(StopSpinning);
		lbm.unregisterReceiver(UnknownHost);
		lbm.unregisterReceiver(NumPostsPrefChanged);
		lbm.unregisterReceiver(ThemePrefChanged);
		super.onDestroy();
	}

	private BroadcastReceiver StopSpinning = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setRefreshActionButtonState(false);
			srl.setRefreshing(false);
			Toast.makeText(getApplicationContext(), "No new posts",
					Toast.LENGTH_SHORT).show();
		}
	};

	private BroadcastReceiver UnknownHost = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setRefreshActionButtonState(false);
			Toast.makeText(getApplicationContext(), "Can't reach Internet",
					Toast.LENGTH_SHORT).show();
			srl.setRefreshing(false);
		}
	};

	private BroadcastReceiver ThemePrefChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("LisPosts", "Settings changed");
			// The theme is applied only in onCreate(), so the activity is recreated to pick up the
			// change.
			restart();
		}
	};

	private BroadcastReceiver NumPostsPrefChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-applying the current environment makes the fragment repaint with the new post
			// limit.
			setEnvironment(environment);
		}
	};

	protected void restart() {
		recreate();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back under the same key in onRestoreInstanceState().
		savedInstanceState.putString("env", environment);

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// setEnvironment also closes the drawer and repaints the list.
		setEnvironment(savedInstanceState.getString("env"));
	}

	/**
	 * Stores the environment even when the list fragment is absent. That value is also what
	 * makepull() sends to FetchPosts.
	 */
	void setEnvironment(String en) {
		mDrawerLayout.closeDrawers();
		Fragment f = getFragmentManager().findFragmentById(R.id.fragmentlist);
		environment = en;
		if (f != null) {
			((ListPostFragment) f).environmentchanged(en);
		}
	}

	@Override
	public void onPostSelected(int postid) {
		// The user selected a post from the ListPostFragment

		// Capture the post viewer fragment from the activity layout

		PostViewerFragment viewerFrag = (PostViewerFragment) getFragmentManager()
				.findFragmentById(R.id.post_viewer_fragment);

		if (viewerFrag != null && viewerFrag.isAdded()) {
			// If the viewer frag is available, we're in two-pane layout...

			// Call a method in the PostViewerFragment to update its content
			viewerFrag.updateView(postid);
		} else {
			// If the frag is not available, we're in the one-pane layout and must
			// open the viewer activity...

			// Start the viewer with the selected post id
			Intent i = new Intent(this, PostViewer.class);
			// The id is sent as a String extra, not an int.
			i.putExtra("POSTID", "" + postid);
			startActivity(i);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list_post, menu);
		mMenu = menu;

		return true;
	}

	// Sync the toggle state after onRestoreInstanceState has occurred.
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {

		case R.id.Refresh:
			makepull(30);
			break;
		case R.id.Share:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Soltarix News App");
			sharingIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							" \n\n Soltarix is an amazing news app for android. Download it here.  \n https://play.google.com/store/apps/details?id=com.soltarix.ratopatireader");
			startActivity(Intent.createChooser(sharingIntent, getResources()
					.getString(R.string.share_using)));
			break;
		case R.id.action_aboutus:
			Intent i = new Intent(this, AboutUs.class);
			startActivity(i);
			break;
		case R.id.action_settings:
			Intent setting = new Intent(this, Settings.class);
			startActivity(setting);
			// Settings returns directly and unknown items return false. Refresh, Share and About
			// fall through to super.
			return true;
		default:
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	// Make pull to download a set of Posts from Server
	void makepull(int num) {
		if(Connectivity()) {
			if (isRefreshinginbackground == 0) {
				isRefreshinginbackground = 1;
				FetchPosts fp = new FetchPosts(this);
				fp.pull(environment, num);
				Toast.makeText(this, "Fetching new posts", Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, "Refreshing", Toast.LENGTH_SHORT).show();

			// Runs even when a pull is already in progress, so the spinner stays shown.
			setRefreshActionButtonState(true);
		}
		else{
			Toast.makeText(this, "No Internet :(", Toast.LENGTH_SHORT).show();
			// Offline, the swipe spinner is stopped here because no broadcast will come back to
			// stop it.
			srl.setRefreshing(false);
		}
	}

	// Used to set R.id.refresh button and stop all refreshes in process
	public void setRefreshActionButtonState(boolean refreshing) {
		// mMenu is null until onCreateOptionsMenu() has run; the flag is reset either way.
		if (!refreshing)
			isRefreshinginbackground = 0;
		if (mMenu != null) {
			final MenuItem refreshItem = mMenu.findItem(R.id.Refresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setActionView(R.layout.refresh_spinning_logo);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	//Checks whether user is connected to internet
	public boolean Connectivity() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting already counts as connected.
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}
}
