/*
 * Navigation drawer fragment that inflates its layout, sizes the header and icon from AdManager's
 * design dimensions, and builds two fixed lists. App entries go to a ListView through
 * AppListAdapter; menu rows are inflated by hand into a LinearLayout. Clicks in both are forwarded
 * to the DrawerItemListener, so setDrawerListener must be called before the user taps.
 * setupDrawer, called once the activity is available, links an ActionBarDrawerToggle to the
 * DrawerLayout and toolbar and fades the toolbar while sliding.
 */
package com.garnobex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnobex.cool.AdManager;
import com.garnobex.cool.R;
import com.garnobex.model.DrawerItem;

import java.util.ArrayList;

public class FragmentDrawer extends Fragment {
	ActionBarDrawerToggle drawerToggle;
	DrawerLayout drawerLayout;
	View drawerContainer;
	DrawerItemListener listener;
	/**
	 * Used only for designWidth and designHeight to scale sizes in pixels.
	 */
	AdManager adManager = AdManager.getInstance();

	FrameLayout headerFrame;
	ListView drawerList;
	LinearLayout drawerLinear;
	ImageView iconView;

	/**
	 * Both lists are replaced by buildItems in onCreateView.
	 */
	ArrayList<DrawerItem> appItems = new ArrayList<DrawerItem>();
	ArrayList<DrawerItem> menuItems = new ArrayList<DrawerItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.navigation_drawer, container, false);
		headerFrame = (FrameLayout) layout.findViewById(R.id.header_frame);
		iconView = (ImageView) layout.findViewById(R.id.iconn);
		drawerList = (ListView) layout.findViewById(R.id.drawerList);
		drawerLinear = (LinearLayout) layout.findViewById(R.id.drawer_linear);

		// Setup header
		int height = (adManager.designHeight * 250) / 1280;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		headerFrame.setLayoutParams(params);

		int icon = (adManager.designHeight * 120) / 1280;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(icon, icon, Gravity.CENTER);
		iconView.setLayoutParams(layoutParams);

		// buildItems reads resources through getActivity, so it depends on the fragment being
		// attached, as it is during onCreateView.
		appItems = buildItems(false);
		menuItems = buildItems(true);

		drawerList.setAdapter(new AppListAdapter());

		// Appends the menu rows to the newly inflated drawerLinear.
		populateMenu();
		return layout;
	}

	public void setupDrawer(int drawerContainerId, DrawerLayout drawerLayout, final Toolbar toolbar) {
		this.drawerContainer = getActivity().findViewById(drawerContainerId);
		this.drawerLayout = drawerLayout;

		// The drawer open and close callbacks invalidate the options menu so the activity rebuilds
		// it for the new drawer state.
		drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				FragmentDrawer.this.getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				FragmentDrawer.this.getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// slideOffset runs from 0 closed to 1 open, so toolbar alpha goes from 1 to 0.5;
				// half open gives 0.75.
				toolbar.setAlpha(1 - slideOffset / 2);
			}
		};
		drawerToggle.getDrawerArrowDrawable().setColor(getActivity().getResources().getColor(R.color.white));
		this.drawerLayout.setDrawerListener(drawerToggle);
		// Posted so syncState runs after the pending layout pass and the toggle icon matches the
		// drawer's actual open state.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}

	public void setDrawerListener(FragmentDrawer.DrawerItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing when setupDrawer has not been called.
	 */
	public void closeDrawer() {
		if (this.drawerLayout != null) {
			this.drawerLayout.closeDrawers();
		}
	}

	/**
	 * With menu true it gives four entries with empty package names. Otherwise it gives nine app
	 * entries whose package names are passed to onAppSelected.
	 */
	private ArrayList<DrawerItem> buildItems(boolean menu) {
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		if (menu) {
			DrawerItem item = new DrawerItem();
			item.setTitle(getActivity().getResources().getString(R.string.heading_list));
			item.setIcon(R.drawable.saved_icon);
			item.setPackageName("");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Share");
			item.setIcon(R.drawable.share_icon);
			item.setPackageName("");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Rate");
			item.setIcon(R.drawable.rate_icon);
			item.setPackageName("");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Download our more apps");
			item.setIcon(R.drawable.icon_cool_effect);
			item.setPackageName("");
			items.add(item);
		} else {
			DrawerItem item = new DrawerItem();
			item.setTitle("Piczy\n- Photo and GIF Effect");
			item.setIcon(R.drawable.icon_piczy);
			item.setPackageName("com.piczyeffect");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Portrait - Photo Lab Art Effect\n- Be an Artist");
			item.setIcon(R.drawable.icon_portrait);
			item.setPackageName("com.garnobex.portaraiteffect");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Magic Photo Lab Effect");
			item.setIcon(R.drawable.icon_magic_photo);
			item.setPackageName("com.garnobex.magicphotoeffect");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Zombie Land\n- Video, GIF & Face Photo Editor");
			item.setIcon(R.drawable.icon_zombie_land);
			item.setPackageName("com.garnobex.zombie");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("3D Photo Lab Effect\n- 3D Camera");
			item.setIcon(R.drawable.icon_3d_effect);
			item.setPackageName("com.garnobex.cameraeffect3d");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Monster Land\n- Zombie Video, GIF, Photo Editor");
			item.setIcon(R.drawable.icon_monster);
			item.setPackageName("com.garnobex.monster");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Photo Lab - Photo Wonder Effect");
			item.setIcon(R.drawable.icon_wonder);
			item.setPackageName("com.garnobex.photowonderLab");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Photo Lab Art Effect");
			item.setIcon(R.drawable.icon_photo_lab_art);
			item.setPackageName("com.garnobex.photolabarteffect");
			items.add(item);

			item = new DrawerItem();
			item.setTitle("Photo Art & Sketch Effect\n- Cartoon Art");
			item.setIcon(R.drawable.icon_cartoon_effect);
			item.setPackageName("com.garnobex.sketchandarteffect");
			items.add(item);
		}
		return items;
	}

	/**
	 * onAppSelected receives the item position and, as its second argument, the item's package
	 * name; onMenuSelected receives the menu position except index 3.
	 */
	public interface DrawerItemListener {

		void onAppSelected(int position, String appName);

		void onMenuSelected(int position);
	}

	/**
	 * Rows are inflated with a null parent, so each layout parameter is set here. At the 720x1280
	 * design size a row is 100 px high with a 60 px icon, 40 px and 20 px margins, and 25 px text.
	 */
	private void populateMenu() {
		for (int i = 0; i < menuItems.size(); i++) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.drawer_list, null);
			LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main_linear);
			ImageView icon = (ImageView) view.findViewById(R.id.imageView);
			TextView title = (TextView) view.findViewById(R.id.name);

			int height = (adManager.designHeight * 100) / 1280;
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					height));

			int padding = (adManager.designHeight * 60) / 1280;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding, padding);
			params.leftMargin = (adManager.designWidth * 40) / 720;
			params.rightMargin = (adManager.designWidth * 20) / 720;
			icon.setLayoutParams(params);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (adManager.designWidth * 25) / 720);

			icon.setImageResource(menuItems.get(i).getIcon());
			title.setText(menuItems.get(i).getTitle());

			// Index 3, the fourth entry, is styled as a heading: white background, primary-colour
			// text, no icon, 30 px text with a 40 px left margin.
			if (i == 3) {
				mainLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				title.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
				icon.setVisibility(View.GONE);

				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = (adManager.designWidth * 40) / 720;
				title.setLayoutParams(params);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (adManager.designWidth * 30) / 720);
			} else {
				mainLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
				title.setTextColor(getActivity().getResources().getColor(R.color.white));
				icon.setVisibility(View.VISIBLE);
				title
						.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// A final copy of the loop index for the click handler to capture.
			final int pos = i;
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The fourth entry is a heading and does nothing
					if (pos != 3) {
						// Needs setDrawerListener to have been called before the click.
						listener.onMenuSelected(pos);
					}
				}
			});

			drawerLinear.addView(view);
		}
	}

	/**
	 * Backs the app ListView. A new row is sized once when inflated and keeps its views in an
	 * AppViewHolder tag; recycled rows skip the sizing and only rebind the icon, title and click
	 * handler.
	 */
	private class AppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the DrawerItem.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.drawer_list, parent, false);

				holder = new AppViewHolder();
				holder.layout = (LinearLayout) convertView.findViewById(R.id.main_linear);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
				holder.title = (TextView) convertView.findViewById(R.id.name);

				int height = (adManager.designHeight * 100) / 1280;
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				holder.layout.setLayoutParams(params1);

				int padding = (adManager.designHeight * 60) / 1280;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding, padding);
				params.leftMargin = (adManager.designWidth * 40) / 720;
				params.rightMargin = (adManager.designWidth * 20) / 720;
				holder.icon.setLayoutParams(params);

				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (adManager.designWidth * 25) / 720);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

			holder.icon.setImageResource(appItems.get(position).getIcon());
			holder.title.setText(appItems.get(position).getTitle());

			// Set again on every bind so a recycled row reports its current position and package
			// name.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAppSelected(position, appItems.get(position).getPackageName());
				}
			});
			return convertView;
		}

		class AppViewHolder {
			LinearLayout layout;
			ImageView icon;
			TextView title;
		}
	}
}
