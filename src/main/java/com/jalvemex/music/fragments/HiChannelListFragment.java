/*
 * Shows the radio channel list cached in the local database, filters it from a search box, toggles
 * an item's available flag through updateRadioFavorite, opens a channel page from a swipe button
 * and starts playback when a row is tapped. onCreate reads the cached rows, binds
 * MediaPlayerService and registers a receiver, and onCreateView builds the list and starts
 * LoadChannelsTask, which refreshes the same fields from the network. channels, channelMap and
 * playingChannelId are shared by the click handlers, the service callback, the receiver and that
 * task. Whichever code refills the list sets the playable mark again on the row whose id is
 * playingChannelId.
 */
package com.jalvemex.music.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.LocalBinder;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.ShuffleMode;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.adapter.RadioItemClickListener;
import com.jalvemex.music.adapter.RadioStationAdapter;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;

public class HiChannelListFragment extends Fragment {
	private static final String TAG = HiChannelListFragment.class
			.getSimpleName();
	SwipeMenuListView  channelListView;
	RadioStationAdapter adapter;
	SearchView searchView;
	/**
	 * Stays -1 until onCreate or LoadChannelsTask sets it from the favorites list, and the row
	 * click handler moves it by one per toggle.
	 */
	int favoriteCount = -1;
	MediaPlayerService playerService;
	ArrayList<MediaItem> channels = new ArrayList<MediaItem>();
	ArrayList favorites = new ArrayList();
	/**
	 * Maps each media id to its item in channels, so the handlers can find a row from an id the
	 * service reports; it is rebuilt whenever channels is refilled.
	 */
	HashMap<String, MediaItem> channelMap = new HashMap<String, MediaItem>();
	/**
	 * Media id of the row currently marked playable, or null before any row is marked.
	 */
	String playingChannelId = null;
	GlobalTempleMusics app;
	MusicDao db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Tracker t = ((GlobalTempleMusics) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
		t.setScreenName("HiChannelList");  // 設定螢幕名稱.
		t.send(new HitBuilders.AppViewBuilder().build());  // 送出資料
		
		db = new MusicDao(getActivity());
		try {
			// Cached rows are read here so the list has content at once. If a read throws, it is
			// only logged and the lists keep what they held, which is the empty initial lists at
			// worst.
			channels = db.getRadioChannels();
			favorites = db.getFavoriteRadioChannels(1);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}

		favoriteCount = favorites.size();

		if (!channels.isEmpty()) {
			for (int i = 0; i < channels.size(); i++) {
				channelMap.put(channels.get(i).getMediaId(), channels.get(i));
			}
		}

		getActivity().setTitle(R.string.drawer_item_hichannel);

		Intent intent = new Intent(getActivity(), MediaPlayerService.class);
		// playerService stays null until serviceConnection fires, so the handlers below check it;
		// the binding and the receiver registered next are both released in onDestroy.
		getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		app = (GlobalTempleMusics) getActivity().getApplicationContext();
		getActivity().registerReceiver(receiver, new IntentFilter(AppConstants.ACTION_PLAY_ITEM_PREPARING));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_hichannel,
				container, false);
		channelListView = (SwipeMenuListView) rootView
				.findViewById(R.id.listView);
		searchView = (SearchView) rootView.findViewById(R.id.search_channel);
		// The adapter gets the channels list object itself, and later code refills that list with
		// clear and addAll instead of replacing it, so this reference stays the one being updated.
		adapter = new RadioStationAdapter(getActivity(),
				R.layout.radiolist_item, channels);
		channelListView.setAdapter(adapter);
		// Started only after channelListView and adapter exist, because the task's onPreExecute
		// and onPostExecute use both.
		new LoadChannelsTask(this, getActivity()).execute();

				SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// create "open" item
					SwipeMenuItem openItem = new SwipeMenuItem(
							getActivity());
					// set item background
					openItem.setBackground(new ColorDrawable(Color.parseColor("#007bfd")));
					// set item width
					openItem.setWidth(dipToPx(80));
					openItem.setIcon(R.drawable.icon_radio_info);
					// add to menu
					menu.addMenuItem(openItem);

				}

			};

			// set creator
			channelListView.setMenuCreator(creator);
			channelListView.setSwipeDirection(1);

		adapter.setItemClickListener(new RadioItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Flips the item's flag, counts it in or out of favoriteCount and stores it, then
				// reloads the list from the database and rebuilds the map so both hold the stored
				// rows.
				MediaItem item = adapter.getStation(position);
				if (item.isAvailable()) {					
					item.setAvailable(false);
					favoriteCount--;
				} else {
					item.setAvailable(true);
					favoriteCount++;
				}
				db.updateRadioFavorite(item);
				channels.clear();
				channels.addAll(db.getRadioChannels());
				channelMap.clear();
				for (int i = 0; i < channels.size(); i++) {
					channelMap.put(channels.get(i).getMediaId(), channels.get(i));
				}

				// The reloaded rows come from the database, so the playing channel's mark is set
				// again on the row now in the map before redrawing.
				if (channelMap.get(playingChannelId) != null) {
					channelMap.get(playingChannelId).setPlayable(true);
				}
				adapter.notifyDataSetChanged();
			}
		});

	      // set OnMenuItemClickListener
			channelListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		          @Override
		          public boolean onMenuItemClick(
		        		  int position, SwipeMenu menu, int index) {
		              switch (index) {
		              case 0:
		                  // open
		            	  Bundle bundle = new Bundle();
		            	  // The swiped row's media id goes to RadioStationFragment as channel_id,
		            	  // and addToBackStack lets Back return to this list.
		            	  bundle.putString("channel_id", adapter.getStation(position).getMediaId());
		            	  getActivity().setTitle(R.string.drawer_item_hichannel);
		            	  
		            	  FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
							Fragment frag = new RadioStationFragment();
							frag.setArguments(bundle);
							transaction.replace(R.id.content_frame, frag);
							transaction.addToBackStack(null);
							transaction.commit();
		                  break;
		              default:
		            	  break;
		              }
		              return false;
		          }
		      });		    
		
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(channelListView.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(getActivity(), "電台連線中，請稍後...", Toast.LENGTH_SHORT)
								.show();
						// The application playlist and source are set even before the service is
						// bound; only the service itself waits for the null check.
						app.setPlaylist(channels);
						app.setCurrentSource("HiChannel廣播");

						if (playerService != null) {
							// position counts rows in the adapter, which the search filter can
							// narrow, so the index given to the service is looked up in the full
							// channels list; for example, the third row of a filtered view may be
							// channels index 10.
							MediaItem item = adapter.getStation(position);
							int index = channels.indexOf(item);
							// Moves the playable mark by clearing it on the previous row, setting
							// it on the tapped one and recording that row's id before the redraw.
							if (channelMap.get(playingChannelId) != null) {
								channelMap.get(playingChannelId).setPlayable(false);
							}
							item.setPlayable(true);
							playingChannelId = item.getMediaId();
							adapter.notifyDataSetChanged();
							playerService.setPlaylist(channels);
							playerService.setIndex(index);
							playerService.pause();
							playerService.playPause();
							playerService.playMode = ShuffleMode.Sequential;
						}
					}
				});

		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				adapter.getFilter().filter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				adapter.getFilter().filter(query);
				return true;
			}

		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding and receiver made in onCreate, so neither outlives this fragment.
		getActivity().unbindService(serviceConnection);
		getActivity().unregisterReceiver(receiver);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			LocalBinder localBinder = (LocalBinder) binder;
			playerService = localBinder.getService();

			// Marks the row the service is already on. Nothing is marked when the map is empty or
			// the service's track is not one of these channels.
			if (playerService != null && channelMap.size() != 0
					&& playerService.getCurrentTrackId() != null
					&& channelMap.get(playerService.getCurrentTrackId()) != null) {
				channelMap.get(playerService.getCurrentTrackId())
						.setPlayable(true);
				playingChannelId = playerService.getCurrentTrackId();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			playerService = null;
		}
	};

	public final BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(AppConstants.ACTION_PLAY_ITEM_PREPARING) && playerService != null) {
				// Only acts when the prepared item is one of these channels, so items from other
				// sources leave the mark alone. Before the service connects, onServiceConnected
				// marks it instead.
				String trackId = playerService.getTrackId();
				if (channelMap.get(trackId) != null) {
					if (channelMap.get(playingChannelId) != null) {
						channelMap.get(playingChannelId).setPlayable(false);
					}
					playingChannelId = trackId;
					channelMap.get(playingChannelId).setPlayable(true);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	public void onResume() {				  
	  super.onResume();
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates toward zero; for example, 80 dp
	 * gives 160 px at density 2.0 and 120 px at 1.5.
	 */
	final int dipToPx(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}
}
