/*
 * Shows stored posts as a vertical list of item views, picking the posts by a numeric environment
 * code that maps to a category and a toolbar title. paint() rebuilds the list when the view is
 * created, when the host calls environmentchanged(), and when a "new-posts-available" local
 * broadcast arrives. Pressing an item shrinks it slightly, and releasing it passes the item's view
 * id to the host's onPostSelected(). The host activity must be a ListPosts and implement
 * OnPostSelectedListener, because the code casts getActivity() to both. The touched flag is shared
 * by the banner and card touch handlers.
 */
package com.soltarix.ratopatireader;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ListPostFragment extends Fragment implements View.OnTouchListener {
	TextView tv;
	RelativeLayout rl;
	View v;
	LinearLayout ll;
	/**
	 * Set to 1 on ACTION_DOWN and cleared on ACTION_CANCEL; a release only selects the post while
	 * it is 1.
	 */
	int touched = 0;
	/**
	 * Kept as a string and parsed with Integer.parseInt in paint(); "0" loads all posts, and 1 to
	 * 13 load one category each.
	 */
	String environment = "0";
	/**
	 * Holds the posts from the most recent paint(); paint() decides between the empty prompt and
	 * the item list from it.
	 */
	List<Post> posts;
	SwipeRefreshLayout srl;

	// OnPostSelectedListener interface, calls a method in the host activity
	// named onPostSelected
	public interface OnPostSelectedListener {
		public void onPostSelected(int position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy(), so repaints on new posts happen for as
		// long as the fragment exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("new-posts-available"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_list, container, false);
		// The host also keeps this layout so its own receivers can stop the spinner when a fetch
		// ends or fails.
		srl = (SwipeRefreshLayout) v.findViewById(R.id.swipelayout);
		((ListPosts) getActivity()).srl = srl;
		// Pulling down asks the host to fetch 20 posts; the spinner stops when the host or the
		// receiver below calls setRefreshing(false).
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((ListPosts) getActivity()).makepull(20);
			}

		});

		// Must run after v is inflated, because paint() looks up the list container inside v.
		paint();
		return v;

	}

	// Used by Activity to relay environment changes
	public void environmentchanged(String en) {
		// Stored before paint() because paint() reads the field to choose which posts to load.
		environment = en;
		paint();
	}

	// Here all views are painted according to environment and then added to the
	// Linear Layout
	private void paint() {
		MySQLite mSQL = new MySQLite(getActivity());
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The post limit is stored as a string preference, so it is parsed; with no saved value it
		// is 20.
		String lim = prefs.getString("numposts", "20");
		int limit = Integer.parseInt(lim);
		// Case 0 loads all posts and leaves the title alone; cases 1 to 13 each query one category
		// with the same limit and set a matching title.
		switch (Integer.parseInt(environment)) {
		case 0:
			posts = mSQL.getAllPosts(limit);
			break;
		case 1:
			posts = mSQL.getCategory("politics", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setTitle("Politics");

			break;
		case 2:
			posts = mSQL.getCategory("latest-news", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Hot News");

			break;

		case 3:
			posts = mSQL.getCategory("nation", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Nation");

			break;
		case 4:
			posts = mSQL.getCategory("world", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"World");

			break;

		case 5:
			posts = mSQL.getCategory("science", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Science");
			break;
		case 6:
			posts = mSQL.getCategory("health", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Health");
			break;

		case 7:
			posts = mSQL.getCategory("entertainment", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Entertainment");
			break;
		case 8:
			posts = mSQL.getCategory("patrika", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Newspapers");
			break;
		case 9:
			posts = mSQL.getCategory("model", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Models");
			break;
		case 10:
			posts = mSQL.getCategory("rochak", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Interesting");
			break;

		case 11:
			posts = mSQL.getCategory("literature", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Literature");
			break;

		case 12:
			posts = mSQL.getCategory("sports", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Sports");
			break;

		case 13:
			posts = mSQL.getCategory("interview", limit);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					"Interview");
			break;

		}
		ll = (LinearLayout) v.findViewById(R.id.ll);
		// Clearing first keeps repeated paints from stacking a second copy of the list under the
		// first.
		ll.removeAllViews();
		// With no posts, a message, a large icon-font glyph and a styled button are shown in place
		// of the list.
		if (posts.isEmpty()) {
			Button message = new Button(getActivity());
			message.setText("There are no news downloaded yet");
			message.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));

			Button but = new Button(getActivity());
			but.setBackgroundColor(getResources().getColor(R.color.themered));
			but.setText("Download News");
			but.setTextColor(getResources().getColor(R.color.cream));

			TextView icon = new TextView(getActivity());
			Typeface icomoon = Typeface.createFromAsset(getActivity()
					.getAssets(), "icomoon.ttf");
			icon.setText("\uE9C4");
			icon.setTypeface(icomoon);
			icon.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			icon.setGravity(Gravity.CENTER);
			icon.setTextSize(100);
			// The icon and button are made non-clickable so taps fall through to the container's
			// click listener, which fetches 20 posts.
			icon.setClickable(false);
			icon.setFocusable(false);
			but.setClickable(false);
			but.setFocusable(false);

			ll.addView(message);
			ll.addView(icon);
			ll.addView(but);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((ListPosts) getActivity()).makepull(20);

				}
			});
		} else {
			// The font size preference defaults to 2 and is parsed from a string, like the limit.
			int fontsize = Integer.parseInt(prefs.getString("fontsize", "2"));
			Boolean nightmode = prefs.getBoolean("nightmode", false);
			Typeface icomoon = Typeface.createFromAsset(getActivity()
					.getAssets(), "icomoon.ttf");

			// Style 1 builds BannerLayout items with their own touch handler; any other value
			// builds CardLayout items that use this fragment's onTouch().
			int listPostStyle = Integer.parseInt(prefs.getString("listPostStyle", "1"));
			if(listPostStyle == 1) {
				for (Post p : posts) {
					BannerLayout bl = new BannerLayout(getActivity());
					bl.make(p, fontsize, nightmode, icomoon);
					bl.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							BannerLayout c = (BannerLayout) v;
							// Pressing shrinks the item to 98% as visual feedback, and release or
							// cancel restores full size.
							float scaledown = 0.98f;
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									touched = 1;
									c.setScaleX(scaledown);
									c.setScaleY(scaledown);
									break;
								case MotionEvent.ACTION_UP:
									c.setScaleX(1);
									c.setScaleY(1);
									if (touched == 1) {
										OnPostSelectedListener mCallback = (OnPostSelectedListener) getActivity();
										// The item's view id is what the host receives as the post
										// id.
										mCallback.onPostSelected(c.getId());
									}
									break;
								case MotionEvent.ACTION_CANCEL:
									touched = 0;
									c.setScaleX(1);
									c.setScaleY(1);
							}
							// Returning true consumes the whole gesture, which is what lets this
							// listener receive the ACTION_UP that follows ACTION_DOWN.
							return true;
						}
					});
					ll.addView(bl);
				}
			}else{
				for (Post p : posts) {
					CardLayout cl = new CardLayout(getActivity());
					cl.make(p,fontsize);
					cl.setOnTouchListener(this);
					ll.addView(cl);
				}
			}
		}

	}

	// Unregister LocalBroadcasts
	@Override
	public void onDestroy() {
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		// Unregistering before the fragment goes away stops the receiver from calling paint() on a
		// destroyed fragment.
		super.onDestroy();
	}

	// Handler for received Intents. This will be called whenever an Intent
	// with an action named "new-posts-available" is broadcasted.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Reciever", "Called");
			// The repaint reads the freshly stored posts from the database, and then both the
			// toolbar refresh spinner and the swipe spinner are stopped.
			paint();
			((ListPosts) getActivity()).setRefreshActionButtonState(false);
			srl.setRefreshing(false);

		}
	};

	//When the user clicks on a CardLayout. Animations used
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Works the same way as the banner handler but casts to CardLayout, so it is attached only
		// to card items.
		CardLayout c = (CardLayout) v;
		float scaledown = 0.98f;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touched = 1;
				c.setScaleX(scaledown);
				c.setScaleY(scaledown);
				break;
			case MotionEvent.ACTION_UP:
				c.setScaleX(1);
				c.setScaleY(1);
				if(touched==1) {
					OnPostSelectedListener mCallback = (OnPostSelectedListener) getActivity();
					mCallback.onPostSelected(c.getId());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touched = 0;
				c.setScaleX(1);
				c.setScaleY(1);
		}
		return true;
	}
}
