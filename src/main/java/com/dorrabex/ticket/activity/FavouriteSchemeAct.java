/*
 * Shows the user's saved favourite schemes as a list, read from a JSON string in the preference
 * store. onResume calls loadFavSchemes, which parses that JSON and shows either the list or an
 * empty message. Tapping an item whose date and time are not in the future offers to remove it and
 * then reloads the list. Any other item opens SchemeDetailAct with that scheme. The title bar's
 * back control, set up in initViews, is routed by onClick to onBackPressed.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerex.json.JsonUtils;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.adapter.SchemeListAdapter;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.SchemeListResult;
import com.dorrabex.ticket.util.DateUtil;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.MyProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *   @description 收藏夹
 *     
 *   
 */
public class FavouriteSchemeAct extends BaseActivity implements OnClickListener {
	Activity activity;

	private ListView listView;
	private LinearLayout listLayout;

	private TextView emptyView;
	private MyProgressBar progressBar;

	final void loadFavSchemes() {
		// Starts with an empty list, so missing or unparsable JSON falls through to the empty
		// view.
		List<Scheme> schemes = new ArrayList<Scheme>(1);
		String json = DataHub.getInstance().getPreferenceStore(activity).getFavScheme();
		if (!TextUtils.isEmpty(json)) {
			SchemeListResult result = JsonUtils.fromJson(json, SchemeListResult.class);
			if (result != null && result.schemes != null && result.schemes.size() >= 0) {
				schemes = result.schemes;
			}
		}

		// Both branches hide the progress bar; they differ only in which of the list layout and
		// the empty view is shown.
		if (schemes == null || schemes.isEmpty()) {
			listLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			// A new adapter is built on every load, so after a removal the list is rebound to
			// freshly read data rather than the old adapter being updated.
			SchemeListAdapter adapter = new SchemeListAdapter(activity, schemes);
			listView.setAdapter(adapter);

			listLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(this);
		leftTitle.setText("收藏夹");
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.icon_back);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_list);
		super.onCreate(savedInstanceState);
		activity = this;

		emptyView = (TextView) findViewById(R.id.tv_noContent);
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(android.R.id.list);
		listLayout = (LinearLayout) findViewById(R.id.ll_list);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list only ever gets a SchemeListAdapter, set in loadFavSchemes, so
				// this cast holds.
				final Scheme scheme = ((SchemeListAdapter) parent.getAdapter())
						.getScheme(position);
				String message = "@@...dev...setListener selectDate = "
				        + scheme.selectDate + "   time" + scheme.time;
				// A scheme whose date and time are not in the future counts as expired, so a past
				// departure takes the removal dialog branch instead of opening details.
				if (!DateUtil.isFutureDateTime(scheme.selectDate, scheme.time)) {
					//该班次已过期，是否需要删除该班次
					DialogUtil.showAlertDialog(activity, "温馨提示",
					        "该班次已过期，删除该班次？", "是",
					        new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog,
						                int which) {
							        dialog.cancel();
							        
							        // The scheme is removed from the store, and then
							        // loadFavSchemes re-reads the stored JSON, so the visible list
							        // matches the store after removal.
							        TicketStore.removeFavScheme(activity, scheme);
							        loadFavSchemes();
						        }
					        }, true, "否",
					        new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog,
						                int which) {
							        // Answering "否" only closes the dialog and leaves the scheme
							        // in favourites.
							        dialog.cancel();
						        }
					        });
				} else {
                    DialogUtil.showToast(activity, "该班次信息仅供参考，最新班次消息以车站实时班次信息为准!");
					Intent intent = new Intent(activity,
					        SchemeDetailAct.class);
					// The tapped Scheme object itself is passed as the extra under
					// IntentKeys.selectSchemeKey.
					intent.putExtra(IntentKeys.selectSchemeKey, scheme);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading here rather than in onCreate rebuilds the list each time the screen comes back,
		// which picks up favourites that were added or removed on other screens.
		loadFavSchemes();
	}

}
