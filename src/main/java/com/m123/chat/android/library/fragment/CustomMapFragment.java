package com.m123.chat.android.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.adapter.MapUserAdapter;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.util.ArrayList;

/**
 * Map of the users on the live (online users and bots): a marker each on the map, and a popup
 * listing them (MapUserAdapter), opened by a marker or the list button; a row opens the chats.
 */
public class CustomMapFragment extends Fragment implements OnMapReadyCallback {

	private Manager manager;
	private PictureLoader pictureLoader;
	private ArrayList<User> users;
	private GoogleMap googleMap;
	private Button buttonMapList;
	private ProgressBar progressBarMap;
	private PopupWindow popupWindow;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ChatApplication.getInstance().getManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_custom_map, container, false);
		pictureLoader = PictureLoader.getInstance(getActivity());
		progressBarMap = (ProgressBar) rootView.findViewById(R.id.progressBarMap);
		buttonMapList = (Button) rootView.findViewById(R.id.buttonMapList);
		buttonMapList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupWindow();
			}
		});

		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		getChildFragmentManager().beginTransaction().add(R.id.frameLayoutMap, mapFragment).commit();
		mapFragment.getMapAsync(this);

		loadUsers();
		return rootView;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showPopupWindow();
				return true;
			}
		});
		addMarkers();
	}

	@Override
	public void onPause() {
		super.onPause();
		hidePopupWindow();
	}

	/**
	 * Reads the users on the live in the background, then enables the list and marks them on the map.
	 */
	private void loadUsers() {
		ViewUtils.activeProgressBar(progressBarMap, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<User> liveUsers = manager.getLiveUsers();
				handler.post(new Runnable() {
					@Override
					public void run() {
						ViewUtils.activeProgressBar(progressBarMap, false);
						if (liveUsers == null) {
							ViewUtils.alert(ChatApplication.getInstance().getString(R.string.mapLoadError));
							return;
						}
						users = liveUsers;
						buttonMapList.setText(ChatApplication.getInstance().getString(R.string.mapUserCount, users.size()));
						buttonMapList.setEnabled(true);
						addMarkers();
					}
				});
			}
		}).start();
	}

	/**
	 * A marker for each user whose position is known, once both the map and the users are there.
	 */
	private void addMarkers() {
		if (googleMap == null || users == null) {
			return;
		}
		for (User user : users) {
			try {
				googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(user.getLatitude()), Double.parseDouble(user.getLongitude()))).title(user.getNickname()));
			} catch (Exception e) {
				// no position: the user is only in the list
			}
		}
	}

	/**
	 * Opens the popup listing the users over the lower half of the map.
	 */
	private void showPopupWindow() {
		if (users == null || getView() == null || getActivity() == null) {
			return;
		}
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.popup_map_users, null);
		((TextView) content.findViewById(R.id.textViewMapPopupTitle)).setText(ChatApplication.getInstance().getString(R.string.mapUserCount, users.size()));
		((ListView) content.findViewById(R.id.listViewMapUsers)).setAdapter(new MapUserAdapter(users, getActivity(), manager, pictureLoader, this));
		hidePopupWindow();
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, getView().getHeight() / 2, true);
		popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Closes the popup (a row has opened a chat, or the screen goes away).
	 */
	public void hidePopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
