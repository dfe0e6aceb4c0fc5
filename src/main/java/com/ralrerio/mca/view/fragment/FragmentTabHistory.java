/*
 * Lists the stored missed-call pages in a vertical recycler and routes the adapter's four
 * callbacks. Outside a contextual action mode, tapping a call button dials and marks the page
 * read, and tapping the row opens the detail screen with the page serialized to a string; both
 * share a one-second click guard. A long press starts the action mode, after which taps toggle
 * selection, and its menu selects all or deletes the selected pages after a confirm dialog. A
 * receiver registered from onCreateView to onDestroyView reloads or redraws the list on two
 * broadcast actions.
 */
package com.ralrerio.mca.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.receiver.REMOVE_LogReceiver;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.ObjectSerializer;
import com.ralrerio.mca.util.PhoneUtils;
import com.ralrerio.mca.view.activity.ActivityDetailMissCall;
import com.ralrerio.mca.view.adapter.HistoryMissCallRecycleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentTabHistory extends Fragment implements ActionMode.Callback {
	private SuperRecyclerView recyclerHistory;
	private HistoryMissCallRecycleAdapter mAdapter;
	private BroadcastReceiver mReceiver;
	private Context mContext;
	private static final String TAG = FragmentTabHistory.class.getSimpleName();
	/**
	 * Set only by getInstance; newInstance and the public constructor make separate objects, so
	 * the fragment getInstance returns is not necessarily the one on screen.
	 */
	private static FragmentTabHistory mInstance = null;
	private View view;

	// on click
	ActionMode actionMode = null;
	/**
	 * Elapsed-realtime time of the last accepted tap; dialing and opening details share it, so a
	 * tap of either kind within 1000 ms of the last accepted one is ignored.
	 */
	private long lastClickTime = 0;
	/**
	 * Positions from the adapter's selection are looked up in this list, so it must hold the items
	 * in the order the adapter shows them.
	 */
	private ArrayList<PageCallItem> mListPageCall = new ArrayList<>();

	public static FragmentTabHistory newInstance() {
		FragmentTabHistory f = new FragmentTabHistory();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);
		return f;
	}

	public FragmentTabHistory() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tab_history, container, false);
		mContext = getActivity();
		initUI();
		initData();
		initControl();
		initReceiver();
		return view;
	}

	private void initUI() {
		recyclerHistory = (SuperRecyclerView) view.findViewById(R.id.recycleListHistory);
	}

	private void initData() {
		LinearLayoutManager llm = new LinearLayoutManager(mContext);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerHistory.setLayoutManager(llm);
		mListPageCall = PageCallManager.getInstance().getListPageCall();
		mAdapter = new HistoryMissCallRecycleAdapter(mContext, mListPageCall);
		recyclerHistory.setAdapter(mAdapter);
	}

	private void initControl() {

		mAdapter.setOnCallItemClickListener(new HistoryMissCallRecycleAdapter.CallItemClickListener() {
			@Override
			public void onCallItemClickListener(PageCallItem pageCall) {
				onItemClick(pageCall);
			}
		});

		mAdapter.setOnCallItemLongClickListener(new HistoryMissCallRecycleAdapter.CallItemLongClickListener() {
			@Override
			public void onCallItemLongClickListener(PageCallItem pageCall) {
				onLongItemClick(pageCall);
			}
		});

		mAdapter.setOnItemClickListener(new HistoryMissCallRecycleAdapter.ItemClickListener() {
			@Override
			public void onItemClickListener(PageCallItem pageCall) {
				onDetailItemClick(pageCall);
			}
		});

		mAdapter.setOnItemLongClickListener(new HistoryMissCallRecycleAdapter.ItemLongClickListener() {
			@Override
			public void onItemLongClickListener(PageCallItem pageCall) {
				onLongItemClick(pageCall);
			}
		});

	}


	private void onDetailItemClick(PageCallItem pageCall) {
		// Pages with id -1 never react. With action mode open a tap toggles the row's selection;
		// indexOf finds the page by equals and gives -1 if it is not in the list.
		if (pageCall.getPageId() != -1L) {
			if (actionMode != null) {
				int idx = mListPageCall.indexOf(pageCall);
				toggleSelection(idx);
			} else {
				if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
					lastClickTime = SystemClock.elapsedRealtime();
					Intent i = new Intent(getActivity(), ActivityDetailMissCall.class);
					Bundle bundle = new Bundle();
					String data = "";
					// If serialization throws, the detail screen is still started, with an empty
					// string under intent_key_1.
					try {
						data = ObjectSerializer.serialize(pageCall);
					} catch (IOException e) {
						e.printStackTrace();
					}
					bundle.putString("intent_key_1", data);
					i.putExtras(bundle);
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);
				}
			}
		}
	}

	private void onItemClick(PageCallItem pageCall) {
		if (pageCall.getPageId() != -1L) {
			if (actionMode != null) {
				int idx = mListPageCall.indexOf(pageCall);
				toggleSelection(idx);
			} else {
				if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
					lastClickTime = SystemClock.elapsedRealtime();
					if (pageCall != null) {
						if (pageCall.getPageId() != -1L) {
							// Logs the action before dialing; the read flag is changed only for
							// unread pages, and the refresh broadcast goes out only when the
							// database update reports success, reaching this fragment's own
							// receiver as well.
							SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_HISTORY_ITEM_CALL, "");
							PhoneUtils.dialPhoneNumber(mContext, pageCall.getPhoneNumber());
							if (!pageCall.isRead()) {
								if (PageCallManager.getInstance().updatePageRead(pageCall, true)) {
									mContext.sendBroadcast(new Intent("action_refresh_list_miss_call"));
								}
							}
						}
					}
				}
			}
		}
	}

	private void onLongItemClick(PageCallItem pageCall) {
		if (pageCall.getPageId() != -1L) {
			// Action mode is started only on the first long press; later ones just toggle, and the
			// mode's menu comes from onCreateActionMode.
			if (actionMode == null)
				actionMode = getActivity().startActionMode(FragmentTabHistory.this);
			int idx = mListPageCall.indexOf(pageCall);
			toggleSelection(idx);
		}
	}


	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads the field from the manager and re-attaches the same adapter before
				// notifying it.
				if (intent.getAction().equals("action_refresh_list_miss_call")) {
					mListPageCall = PageCallManager.getInstance().getListPageCall();
					recyclerHistory.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
				// After a permission change the pages' contact data is refreshed in the manager
				// and the rows are redrawn without reloading the list.
				if (intent.getAction().equals("action_update_after_permission_change")) {
					PageCallManager.getInstance().refreshContactFromPageCall();
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_refresh_list_miss_call");
		filter.addAction("action_update_after_permission_change");
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Lazily makes one instance with no arguments bundle and returns that same object on every
	 * later call.
	 */
	public static FragmentTabHistory getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentTabHistory();
		}
		return mInstance;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		MenuInflater inflater = actionMode.getMenuInflater();

		inflater.inflate(R.menu.menu_tab_history, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_delete:
				// Deletion asks for confirmation only when something is selected; otherwise a
				// toast says there is nothing to delete.
				if (mAdapter.getSelectedItemCount() != 0)
					showDialogConfirmDeleteHistory();
				else
					Toast.makeText(mContext, getResources().getString(R.string.dialog_info_no_element_delete_history),
							Toast.LENGTH_SHORT).show();
				break;

			case R.id.menu_select_all:
				// After selecting every row the title is reset from the adapter's count, just as
				// toggleSelection does.
				mAdapter.selectAll();
				final int countSelectAll = mAdapter.getSelectedItemCount();
				String titleSelectAll = getString(R.string.selected_count, countSelectAll);
				actionMode.setTitle(titleSelectAll);
				break;
			default:
				return false;
		}
		return true;
	}

	private void showDialogConfirmDeleteHistory() {
		DialogUtil.showDialog(mContext, DialogUtil.KEY_DIALOG_CONFIRM_DELETE_HISTORY,
				null, true, new DialogListener() {
					@Override
					public void onClickPositiveButton() {
						// Items are gathered from the selected positions before any delete, so
						// removing pages cannot shift the positions still to be read; deletion
						// then goes by page id.
						List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
						ArrayList<PageCallItem> list = new ArrayList<>();
						int i;
						for (i = 0; i < selectedItemPositions.size(); i++) {
							int currPos = selectedItemPositions.get(i);
							list.add(mListPageCall.get(currPos));
						}
						for (i = 0; i < list.size(); i++) {
							PageCallManager.getInstance().deletePageCallByPageId(list.get(i).getPageId());
						}

						PageCallManager.getInstance().getListPageCall();
						mAdapter.notifyDataSetChanged();
						// Finishing the mode runs onDestroyActionMode, which clears the selection
						// and sets actionMode back to null.
						actionMode.finish();
						Toast.makeText(mContext, getResources()
										.getString(R.string.toast_delete_item_history,
												selectedItemPositions.size()),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onClickNegativeButton() {

					}
				});
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// Resetting the field sends later taps back to dialing and opening details.
		this.actionMode = null;
		mAdapter.clearSelections();
	}

	/**
	 * Callers reach this only while actionMode is set: a long press starts it first, and both tap
	 * handlers check it.
	 */
	private void toggleSelection(int idx) {
		Log.e(TAG, "Toggle: " + idx);
		mAdapter.toggleSelection(idx);
		final int count = mAdapter.getSelectedItemCount();
		String title = getString(R.string.selected_count, count);
		actionMode.setTitle(title);
	}
}
