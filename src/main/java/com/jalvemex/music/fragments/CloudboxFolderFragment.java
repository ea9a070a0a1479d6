/*
 * Shows the user's remote music folders as a grid of cards and lets the user open a folder or add
 * all its songs to a playlist. onCreate loads folder records from the local MusicDao and builds
 * cards, and onActivityCreated binds the card list to the grid through an animating adapter.
 * onResume, and a return from the login screen, check the session and start FetchFoldersTask to
 * refresh from the server. Both tasks read and write this fragment's package-private fields
 * (database, folders, cards, cardAdapter, progressDialog and the views), so these must be set
 * before a task reaches its UI-thread callback.
 */
package com.jalvemex.music.fragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.ShadowLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.R;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.UserSession;
import com.jalvemex.music.activities.LoginActivity;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.FolderItem;
import com.jalvemex.music.model.SubtitleCard;
import com.jalvemex.music.model.SummaryItem;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardGridArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardGridView;

import java.util.ArrayList;

// Uses GridView to render Cards
public class CloudboxFolderFragment extends Fragment {
	private String TAG = CloudboxFolderFragment.class.getSimpleName();
	
	/**
	 * The adapter is created over this exact list object, so buildCards refills it in place
	 * instead of assigning a new list.
	 */
	ArrayList cards = new ArrayList();
	/**
	 * FolderItem records in card order; the card listeners index into this list by position when
	 * clicked, so it has to stay aligned with cards.
	 */
	ArrayList folders = new ArrayList();
	CardGridView cardGrid;
	RelativeLayout emptyLayout;
	CardGridArrayAdapter cardAdapter;
	ProgressDialog progressDialog;
	MusicDao database;
	Context appContext;
	/**
	 * These are set when the rename dialog is built and read later by its callbacks, when the user
	 * types or confirms.
	 */
	EditText renameText;
	View positiveButton;
	/**
	 * Used to recognise the login activity's result in onActivityResult.
	 */
	private final int requestCode=1;
	Button loginButton;
	ShadowLayout loginShadow;
	TextView createPlaylistButton;
	ListView playlistList;
	private DownloadManager downloadManager;
	private String storagePath;
	/**
	 * Builds one card per folder into a fresh list and only then swaps the contents of cards, so
	 * an exception partway leaves the old cards in place. Each listener reads
	 * folders.get(position) at click time, so it sees the list as it is then, not as it was when
	 * built.
	 */
	final void buildCards(){
		ArrayList newCards = new ArrayList();
		for(int i=0;i<folders.size();i++){
			// A final copy of i is needed because the anonymous listeners below cannot capture the
			// changing loop variable.
			final int position = i;
			SubtitleCard card = new SubtitleCard(this.appContext);
	       //Create a CardHeader
	        CardHeader header = new CardHeader(this.appContext, R.layout.custom_inner_base_header);
	        //Add thumbnail
	        CardThumbnail thumb = new CardThumbnail(this.appContext);
	        thumb.setDrawableResource(R.drawable.list_icon_folder);
	        header.setButtonOverflowVisible(true);
	        header.setTitle(((FolderItem)folders.get(i)).getFolderName());
	        header.setPopupMenu(R.menu.cloudboxfolderpopupmenu, new CardHeader.OnClickCardHeaderPopupMenuListener() {
                @Override
                public void onMenuItemClick(BaseCard card, MenuItem item) {
                    switch(item.getItemId()){
                    
                    // Reads the existing playlists through a short-lived MusicDao that is closed
                    // before the dialog opens. lists is final so the item click can map the tapped
                    // row back to its playlist id.
                    case R.id.action_addAllToPlayList:{
                    	MusicDao musicDao = new MusicDao(getActivity());
                    	musicDao.openDatabase();
                    	final ArrayList lists = musicDao.getPlaylists();
                    	String[] listArray = new String[lists.size()];
            			// Labels are copied in playlist order, so a row index in the dialog equals
            			// an index into lists.
            			for(int i=0;i<lists.size();i++){
            				listArray[i]=((SummaryItem) lists.get(i)).getLabel();
            			}
            			musicDao.close();
            			ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1,
                                listArray);
            			final MaterialDialog playlistDialog = new MaterialDialog.Builder(getActivity())
                        .title("選擇播放清單")
                        .customView(R.layout.dialog_playlist_layout, false)
                        .build();
            			playlistList = (ListView)playlistDialog.getCustomView().findViewById(R.id.listView1);
            			createPlaylistButton = (TextView)playlistDialog.getCustomView().findViewById(R.id.function_createplaylist);
            			playlistList.setAdapter(dialogAdapter);
            			// Define createPlaylistButton logic
            			createPlaylistButton.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View view) {
								playlistDialog.dismiss();
								final MaterialDialog renameDialog = new MaterialDialog.Builder(getActivity())
		                        .title("請輸入播放清單名稱")
		                        .customView(R.layout.dialog_rename_editetext, true)
		                        .positiveText("確認")
		                        .negativeText("取消")
		                        .positiveColor(Color.RED)
		                        .negativeColor(Color.BLUE)
		                        .callback(new MaterialDialog.ButtonCallback(){
		                        	
		                        	@Override
		        					public void onPositive(MaterialDialog dialog) {
		                        		// A blank or whitespace-only name shows a warning and
		                        		// creates no playlist; for example, "  " trims to the
		                        		// empty string.
		                        		if("".equals(renameText.getText().toString().trim())){
		        							new MaterialDialog.Builder(getActivity())
		        									.content("清單名稱請勿空白")
		        									.positiveText("確定")
		        									.positiveColor(Color.RED)
		        									.show();
		        						}else{
		        							MusicDao musicDao = new MusicDao(getActivity());
		        							musicDao.openDatabase();
		        							// The stored name is the untrimmed text, and the new
		        							// row id is passed to AddToPlaylistTask as the target
		        							// playlist id.
		        							long newPlaylistId = musicDao.insertPlaylist(renameText.getText().toString());
		        							musicDao.close();
		        							// The parameters are the folder id, media type "1" and
		        							// target playlist id, in the order syncPlaylist parses
		        							// them.
		        							new AddToPlaylistTask(CloudboxFolderFragment.this).execute(new String[]{Long.toString(((FolderItem) folders.get(position)).getId()),"1",Long.toString(newPlaylistId)});
		        							
		        						}
		        					}
		        					
		        				})
		                        .build();
								// These are fetched after build() and kept in fields so the text
								// watcher and onPositive can reach them once the dialog is live.
								positiveButton = renameDialog.getActionButton(DialogAction.POSITIVE);
		        				renameText = (EditText) renameDialog.getCustomView().findViewById(R.id.rename);
		        				// Prefilling with the folder name means the field starts
		        				// non-blank, which is why the confirm button is enabled right
		        				// after show.
		        				renameText.setText(((FolderItem) folders.get(position)).getFolderName());
		        				renameText.addTextChangedListener(new TextWatcher(){
		        					@Override
		        					public void afterTextChanged(Editable s) {
		        						
		        					}
		
		        					@Override
		        					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        						
		        					}
		
		        					@Override
		        					public void onTextChanged(CharSequence s, int start, int before, int count) {
		        						// Confirm is enabled only while the trimmed text has at
		        						// least one character, so typing only spaces disables it.
		        						positiveButton.setEnabled(s.toString().trim().length() > 0);
		        					}	
		        				});
		        				renameDialog.show();
		        				positiveButton.setEnabled(true);


								
							}});
            			// Define playlistList logic
            			playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                            	playlistDialog.dismiss();
                            	// Dismisses the picker, then copies the folder into the tapped
                            	// playlist, whose id is found by using listPosition as an index
                            	// into lists.
                            	new AddToPlaylistTask(CloudboxFolderFragment.this).execute(new String[]{Long.toString(((FolderItem)folders.get(position)).getId()),"1", Long.toString(((SummaryItem) lists.get(listPosition)).getId())});
                            	
                            }
                        });
            			
                    	playlistDialog.show();
                    }
                   
                    }
                }
            });
	       //Add Header
	        card.addCardHeader(header);
	     
		    // The subtitle is the folder's song count followed by a fixed suffix; a count of 12
		    // gives "12首歌曲".
		    card.subtitle = ((FolderItem)folders.get(i)).getCount()+"首歌曲";
	        card.addCardThumbnail(thumb);
	        card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                	// Opening a folder replaces the content frame with a CloudboxMusicFragment
                	// that receives the folder's id and name. The swap is added to the back stack,
                	// so Back returns to this grid.
                	Bundle args = new Bundle();
                	args.putLong("id", ((FolderItem)folders.get(position)).getId());
                	args.putString("folderName", ((FolderItem)folders.get(position)).getFolderName());
                	CloudboxFolderFragment.this.getActivity().setTitle(((FolderItem)folders.get(position)).getFolderName());
                	FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                	Fragment fragment = new CloudboxMusicFragment();
        			fragment.setArguments(args);
        			fragmentTransaction.replace(R.id.content_frame, fragment);
        			fragmentTransaction.addToBackStack(null);
        			fragmentTransaction.commit();
                }
            });
	        newCards.add(card);
		}
		if(!this.cards.isEmpty()){
			this.cards.clear();
		}
		this.cards.addAll(newCards);
	}
	
	
	/**
     * This method animates all the card elements
     */
	private void attachAnimationAdapter() {
		// Wraps the card adapter so that cards swing in from the bottom. The wrapper needs the
		// grid as its list view, and setExternalAdapter gives the grid both the wrapper and the
		// inner adapter.
		AnimationAdapter animCardArrayAdapter = new SwingBottomInAnimationAdapter(cardAdapter);

		animCardArrayAdapter.setAbsListView(cardGrid);
		
		cardGrid.setExternalAdapter(animCardArrayAdapter, cardAdapter);
	}
	 /**
	  * This has to run before any visibility change or task callback, because those use the views
	  * found here.
	  */
	 public void bindViews(View v)
	    {
		 this.cardGrid=(CardGridView) v.findViewById(R.id.carddemo_extras_grid_base1);
		 this.emptyLayout=(RelativeLayout) v.findViewById(R.id.my_rel1);
		 loginButton=(Button)v.findViewById(R.id.action_login);
		 this.loginShadow=(ShadowLayout)v.findViewById(R.id.action_login_shadow);
	    }
	    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreate, so cards may already hold the cards built from local records.
		cardAdapter = new CardGridArrayAdapter(appContext,cards);


	            cardGrid.setAdapter(cardAdapter);
	            attachAnimationAdapter();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only results from the login activity started by the login button. Without an
		// access token the empty layout stays visible; with one, the grid is shown and the folders
		// are refreshed.
		if(requestCode==this.requestCode){
			UserSession userSession = new UserSession(appContext);
			if(!userSession.hasAccessToken()){
				this.cardGrid.setVisibility(View.INVISIBLE);
				this.emptyLayout.setVisibility(View.VISIBLE);
			}else{
				this.cardGrid.setVisibility(View.VISIBLE);
				this.emptyLayout.setVisibility(View.INVISIBLE);
				new FetchFoldersTask(CloudboxFolderFragment.this).execute(new String[]{"music"});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports a screen view named CloudboxFolder to the app tracker each time the fragment is
		// created.
		Tracker t = ((GlobalTempleMusics) getActivity().getApplication()).getTracker(TrackerType.APP_TRACKER);
		t.setScreenName("CloudboxFolder");
		t.send(new HitBuilders.AppViewBuilder().build());
			// The application context feeds the adapter and JalvemexApi. The Activity is used for
			// dialogs and MusicDao.
			this.appContext=getActivity().getApplication();
			progressDialog = new ProgressDialog(getActivity());
			database = new MusicDao(getActivity());
			// Local records are shown at once, and the server refresh comes later, from onResume.
			folders = this.database.getCloudBoxPlaylists();
			if(!folders.isEmpty()){
				this.buildCards();
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
 
		View view = inflater.inflate(R.layout.fragment_cloudbox_folder, container,false);
		bindViews(view);
		downloadManager=(DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		storagePath = Environment.getExternalStorageDirectory().getPath()+"//";
		// The login activity is started for a result, so onActivityResult can refresh the grid
		// once the user comes back.
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent,requestCode);
				
			}
		});
		return view;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the MusicDao that this fragment holds for its lifetime and shares with both
		// tasks.
		this.database.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the title, which opening a folder changes to that folder's name.
		CloudboxFolderFragment.this.getActivity().setTitle(R.string.drawer_item_cloudbox);
		UserSession userSession = new UserSession(appContext);
		// Repeats the login check on every resume, so with a token the grid is refreshed from the
		// server each time the fragment returns to the foreground.
		if(!userSession.hasAccessToken()){
			this.cardGrid.setVisibility(View.INVISIBLE);
			this.emptyLayout.setVisibility(View.VISIBLE);
		}else{
			this.cardGrid.setVisibility(View.VISIBLE);
			this.emptyLayout.setVisibility(View.INVISIBLE);
			new FetchFoldersTask(CloudboxFolderFragment.this).execute(new String[]{"music"});
		}
		
	}
	
}
