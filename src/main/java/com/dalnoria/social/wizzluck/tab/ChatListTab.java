/*
 * Shows the user's conversations in a swipeable list and handles blocking, reporting and deleting
 * them. The list is built from the conversation map of the shared Me singleton. While resumed, the
 * fragment observes Me and each Conversation, and update() refreshes either the whole list or one
 * visible row on the UI thread. Block, report and delete actions collect their arguments in a
 * Bundle, restart a loader under one of three IDs and show a loading dialog. onLoadFinished, or
 * onPostExecute when startRequest is used, reads the JSON reply, updates the zap list or
 * conversation map, refreshes the adapter and closes swiped rows.
 */
package com.dalnoria.social.wizzluck.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.adapter.ChatListAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.swipelistview.BaseSwipeListViewListener;
import com.dalnoria.social.wizzluck.swipelistview.SwipeListView;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.TrackedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONObject;

public class ChatListTab extends TrackedFragment implements Observer,
		LoaderManager.LoaderCallbacks<JSONObject> {

	private static final String TAG = "ChatListTab";

	/**
	 * Process-wide singleton whose conversation map, zap list and temporary profile are read and
	 * written by the handlers here; the adapter is built on the same map.
	 */
	private Me me = Me.getInstance();

	private SwipeListView listView;
	private ChatListAdapter adapter;

	/**
	 * Snapshot of the map's values, rebuilt by resetConversationList(); after a deletion it is the
	 * list handed to the adapter.
	 */
	private List<Conversation> mConversationList = new ArrayList<Conversation>();

	/**
	 * Loader IDs that route results in onLoadFinished and onPostExecute; they only need to differ
	 * from each other.
	 */
	private static final int LOADER_BLOCK_USER = 92;
	private static final int LOADER_REPORT_USER = 93333333;
	private static final int LOADER_DELETE_CONVERSATION = 42424242;

	/**
	 * The one loading dialog currently referenced; showLoadingAlertDialog replaces it and the
	 * result handlers dismiss it.
	 */
	private AlertDialog mAlertWizzList;
	/**
	 * Request parameters copied from the Bundle arguments in onCreateLoader and in the background
	 * step of startRequest.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (me.getNeedRefreshConversation()) {
			LoaderManager loaderManager = ChatListTab.this.getLoaderManager();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_chat_list,
				container, false);

		Activity activity = getActivity();
		// Without an activity the inflated view is discarded and null is returned, so no adapter
		// or list is set up.
		if (activity != null && rootView != null) {

			adapter = new ChatListAdapter(getActivity(),
					me.getConversations(), this);
			listView = (SwipeListView) rootView
					.findViewById(R.id.listConversation);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			// The offset is the screen width minus 170 dp in pixels: on a 1080 px wide screen at
			// density 3, 1080 - 510 = 570 px.
			int offset = displaymetrics.widthPixels
					- (int) (170 * displaymetrics.density);
			listView.setOffsetLeft(offset);
			// Taps on a row's front view go to SwipeListener, which opens that conversation.
			listView.setSwipeListViewListener(new SwipeListener());
			listView.setAdapter(adapter);

			((MainActivity) getActivity()).switchNavigationDrawerToggle(false);
		} else {
			rootView = null;
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Reuses the profile menu, whose action_earth item is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.activity_profile_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;
		switch (item.getItemId()) {
		case R.id.action_earth:
			((MainActivity) getActivity()).showNotificationFragment();
			r = true;
			break;

		default:
			r = super.onOptionsItemSelected(item);
		}
		return r;
	}

	/**
	 * Walks the map in its iteration order and takes the entry whose index equals position; a
	 * position past the last entry opens nothing, and a missing activity only shows a toast.
	 */
	void openConversation(int position) {
		if (getActivity() != null) {
			int i = 0;
			for (Map.Entry<String, Conversation> c : me.getConversations().entrySet()) {
				if (i == position) {
					// The chosen conversation's profile is stored in Me before the chat fragment
					// is displayed.
					me.setTmpProfile(c.getValue().getUserProfile());
					((MainActivity) getActivity())
							.displayView(FRAGMENT.CHAT_CHAT);

					break;
				}
				i++;
			}
		} else {
			showToast("Activity is null");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters from Me and from each conversation so that no updates arrive while paused;
		// this must mirror the registrations made in onResume.
		me.deleteObserver(this);
        for(Map.Entry<String, Conversation> z : me.getConversations().entrySet()) {
            z.getValue().deleteObserver(this);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only conversations present in the map at this moment get this fragment as their
		// observer.
		me.addObserver(this);
        for(Map.Entry<String, Conversation> z : me.getConversations().entrySet()) {
            z.getValue().addObserver(this);
        }
		// The list is rebuilt on resume because updates sent while paused were not received.
		resetConversationList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reset conversation list
	 */
	private void resetConversationList() {
		// Clears and refills in place, so the same list object stays in use; its order follows the
		// map's value iteration.
		if (mConversationList != null) {
			mConversationList.clear();
		}
		mConversationList.addAll(me.getConversations().values());
	}

	/**
	 * Message popup
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives update from the desired observable
	 */
	@Override
	public void update(Observable observable, final Object nameOfUpdate) {
		// Observer callbacks can arrive on any thread, so every UI change below is posted with
		// runOnUiThread; with no activity the update is dropped.
		Activity activity = getActivity();
		if (activity != null) {

			// A Conversation payload triggers a rebuild of the whole list.
			if (nameOfUpdate instanceof Conversation) {
				Log.d("UPDATE CONV", ((Conversation) nameOfUpdate).getUsernameXmpp());

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetConversationList();
						adapter.notifyDataSetChanged();
					}
				});

			} else if (nameOfUpdate instanceof String) {
				// A String payload is the key of a conversation in Me's map; only that
				// conversation's row is redrawn, and only while it is on screen.
				final String name = (String) nameOfUpdate;
				Log.d("UPDATE STR", name);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int start = listView.getFirstVisiblePosition();
						final Conversation conv = me.getConversations().get(name);
                        // only refresh the row for an active or gone state
                        if(conv == null || !(conv.getState().equals(ChatState.active) || conv.getState().equals(ChatState.gone))) {
                            return;
                        }

						int j = listView.getLastVisiblePosition();

						// Only visible positions are scanned; a row scrolled off screen is bound
						// again by the list when it next scrolls into view.
						for (int i = start; i <= j; i++) {

							// This is an identity comparison, so the row's item must be the same
							// Conversation object held in the map.
							if (conv == listView.getItemAtPosition(i)) {
								// Child views are indexed from the first visible row: with start 5
								// and a match at position 7, child 2 is rebound.
								View view = listView.getChildAt(i - start);
								// Passing the existing child as convertView asks the adapter to
								// rebind that one row instead of notifying the whole list.
								listView.getAdapter().getView(i, view, listView);
								break;
							}
						}
					}
				});
			}
		}
	}

    /**
     * An alternative to the loader path: the background step copies args into mParams, and
     * onPostExecute applies the same per-ID handling as onLoadFinished, dismissing the loading
     * dialog inside the block and report cases.
     */
    public void startRequest(final int id, final Bundle args) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
				switch (id) {
					case LOADER_BLOCK_USER:
						mParams.put("NAME", args.getString("NAME"));
						mParams.put("ACTION", args.getString("ACTION"));
					case LOADER_REPORT_USER:
						mParams.put("ID", args.getString("ID"));
						mParams.put("CODE", args.getString("CODE"));
						mParams.put("COMMENT", args.getString("COMMENT"));

					case LOADER_DELETE_CONVERSATION:
						mParams.put("MESSAGE_TO", args.getString("TOJID"));
						break;
				}
				return null;
            }

            @Override
            protected void onPostExecute(final JSONObject data) {
				// A null result is reported to the user as having no network.
				if (data != null) {
					switch (id) {
						case LOADER_BLOCK_USER:
							// Dismiss loading dialog
							mAlertWizzList.dismiss();
							// On success the returned name is toggled in the zap list: if present
							// it is removed and reported as unblocked, otherwise it is added as
							// blocked. A missing name leaves the switch without any refresh.
							if (data.optInt("success", 0) == 1) {
								String name = data.optString("name", null);
								if (name == null) {
									break;
								}
								if (me.getZapList().contains(name)) {
									me.getZapList().remove(name);
									showToast(getResources().getString(R.string.user_unblocked));
								} else {
									me.getZapList().add(name);
									showToast(getResources().getString(R.string.user_blocked));
								}
							} else {
								// On failure, error 13 adds the name to the zap list and error 14
								// removes it; any other code changes nothing.
								if (data.optInt("error", 0) == 13) {
									me.getZapList().add(data.optString("name", null));
								} else if (data.optInt("error", 0) == 14) {
									me.getZapList().remove(data.optString("name", null));
								}
							}
							// Rebuild the list so rows reflect the updated zap list, then close
							// any row left swiped open.
							resetConversationList();
							adapter.notifyDataSetChanged();
							listView.closeOpenedItems();
							listView.clearFocus();
							break;
						case LOADER_DELETE_CONVERSATION:
							// The removal is posted to the UI thread because it changes the data
							// behind the adapter.
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listView.closeOpenedItems();
										// The removal uses the name in the reply as the key; if
										// that key is absent, the list is left untouched.
										if (me.getConversations().containsKey(
												data.optString("name"))) {
											me.getConversations().remove(
													data.optString("name"));
											resetConversationList();
											// From here on, the adapter gets the rebuilt snapshot
											// instead of the map it was created with.
											adapter.setConversations(mConversationList);
											adapter.notifyDataSetChanged();
										}
									}
								});
							}

							break;
						case LOADER_REPORT_USER:
							// Dismiss loading dialog
							mAlertWizzList.dismiss();
							if (data.optInt("success", 0) == 1) {
								showToast(getResources().getString(
										R.string.report_sent));
							} else {
								showToast(getResources().getString(
										R.string.error));
							}
							listView.closeOpenedItems();
							listView.clearFocus();
							break;
					}
				} else {
					showToast(getResources().getString(R.string.no_network));
				}

				// Every outcome, including a null reply, ends with swiped rows closed.
				listView.closeOpenedItems();
            }
        }.execute();
    }

	@Override
	public Loader<JSONObject> onCreateLoader(int id, final Bundle args) {
		// Copies the request arguments into mParams according to the loader ID.
		switch (id) {
		case LOADER_BLOCK_USER:
			mParams.put("NAME", args.getString("NAME"));
			mParams.put("ACTION", args.getString("ACTION"));
		case LOADER_REPORT_USER:
			mParams.put("ID", args.getString("ID"));
			mParams.put("CODE", args.getString("CODE"));
			mParams.put("COMMENT", args.getString("COMMENT"));
		case LOADER_DELETE_CONVERSATION:
			mParams.put("MESSAGE_TO", args.getString("TOJID"));
			break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, final JSONObject data) {
		Log.e(TAG, "onLoadFinished");
		// Both a reply and a loader are needed; otherwise only the no-network toast is shown.
		if (data != null && loader != null) {
			switch (loader.getId()) {
			case LOADER_BLOCK_USER:
				Log.e(TAG, "case block");
				// This uses the same toggle rule as onPostExecute: success flips the name's
				// membership in the zap list and shows the matching toast.
				if (data.optInt("success", 0) == 1) {
					String name = data.optString("name", null);
					if (name == null) {
						break;
					}
					if (me.getZapList().contains(name)) {
						me.getZapList().remove(name);
						showToast(getResources().getString(
								R.string.user_unblocked));
					} else {
						me.getZapList().add(name);
						showToast(getResources().getString(
								R.string.user_blocked));
					}
				} else {
					if (data.optInt("error", 0) == 13) {
						me.getZapList().add(data.optString("name", null));
					} else if (data.optInt("error", 0) == 14) {
						me.getZapList().remove(data.optString("name", null));
					}
				}
				resetConversationList();
				adapter.notifyDataSetChanged();
				listView.closeOpenedItems();
				listView.clearFocus();
				break;
			case LOADER_DELETE_CONVERSATION:
				Log.e(TAG, "case delete");
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.closeOpenedItems();
							// The conversation is removed from the map only if the reply names an
							// existing key; the snapshot is then rebuilt and handed to the
							// adapter.
							if (me.getConversations().containsKey(
									data.optString("name"))) {
								me.getConversations().remove(
										data.optString("name"));
								resetConversationList();
								adapter.setConversations(mConversationList);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}

				break;
			case LOADER_REPORT_USER:
				Log.e(TAG, "case report ");
				if (data.optInt("success", 0) == 1) {
					showToast(getResources().getString(R.string.report_sent));
				} else {
					showToast(getResources().getString(R.string.error));
				}
				listView.closeOpenedItems();
				listView.clearFocus();
				break;
			}

			// Dismiss loading dialog
			if (mAlertWizzList.isShowing()) {
				mAlertWizzList.dismiss();
			}
		} else {
			showToast(getResources().getString(R.string.no_network));
		}

		listView.closeOpenedItems();
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}

    /**
     * Builds a block-or-report dialog for username; id is sent as the report target. Checking the
     * block radio hides the report reasons and the comment field.
     */
    public void blockUser(final String username, final Integer id) {
        listView.closeOpenedItems();
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getResources().getString(R.string.block_or_report));
        View v = null;

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = layoutInflater.inflate(R.layout.block_form, null, false);

        final RadioButton blockRadio = (RadioButton) v
                .findViewById(R.id.block_radio);
        final LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.report_layout);

        final RadioButton insults = (RadioButton) v
                .findViewById(R.id.report_insult);
        final RadioButton racism = (RadioButton) v
                .findViewById(R.id.report_racism);
        final RadioButton idTheft = (RadioButton) v
                .findViewById(R.id.report_id_theft);
        final RadioButton spam = (RadioButton) v
                .findViewById(R.id.report_spam);
        final RadioButton porn = (RadioButton) v
                .findViewById(R.id.report_porn);
        final RadioButton creepy = (RadioButton) v
                .findViewById(R.id.report_creepy);
        final TextView otherComment = (TextView) v
                .findViewById(R.id.report_comment);

        // The radio reads as unblock when the user is already in the zap list, so the same choice
        // toggles.
        if (me.getZapList().contains(username)) {
            blockRadio.setText(getResources().getString(R.string.unblock));
        } else {
            blockRadio.setText(getResources().getString(R.string.block));
        }

        blockRadio
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            layout.setVisibility(View.GONE);
                            otherComment.setVisibility(View.GONE);
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            otherComment.setVisibility(View.VISIBLE);
                        }
                    }
                });

        dialog.setView(v);

        // A no-op listener is set so that the OK button exists; its real handler is attached after
        // show().
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getActivity().getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getActivity().getResources().getString(
                        android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

        // Replacing the button's click listener after show() stops the dialog from closing on its
        // own, so an invalid report keeps it open; getButton returns null before show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Block is the default request: the action is remove when the user is
                        // already zapped and add otherwise.
                        Integer loaderId = LOADER_BLOCK_USER;
                        Bundle bundle = new Bundle();
                        bundle.putString("NAME", username);
                        if (blockRadio.isChecked()) {
                            if (me.getZapList().contains(username)) {
                                bundle.putString("ACTION", "remove");
                            } else {
                                bundle.putString("ACTION", "add");
                            }
                        } else {
                            // On the report path, code is the index of the checked reason (0 to
                            // 5), or -1 when none is checked.
                            loaderId = LOADER_REPORT_USER;
                            bundle.putString("ACTION", "report");
                            bundle.putString("ID", id.toString());

                            Integer code = -1;
                            if (insults.isChecked()) {
                                code = 0;
                            } else if (racism.isChecked()) {
                                code = 1;
                            } else if (idTheft.isChecked()) {
                                code = 2;
                            } else if (spam.isChecked()) {
                                code = 3;
                            } else if (porn.isChecked()) {
                                code = 4;
                            } else if (creepy.isChecked()) {
                                code = 5;
                            }

                            // A report needs a reason or a non-blank comment: with no reason
                            // checked and a comment of two spaces, trimming gives length 0, so a
                            // toast appears and focus moves to the comment.
                            if (code == -1
                                    && otherComment.getText().toString().trim()
                                    .length() == 0) {
                                showToast(getResources().getString(
                                        R.string.reason_cant_be_null));
                                otherComment.requestFocus();
                                return;
                            }

                            bundle.putString("CODE", code.toString());
                            bundle.putString("COMMENT", otherComment.getText()
                                    .toString());
                        }

                        LoaderManager loaderManager = ChatListTab.this
                                .getLoaderManager();

                        if (loaderManager != null) {

                            // restartLoader discards any earlier loader with this ID, so a
                            // repeated request starts fresh.
                            loaderManager.restartLoader(loaderId, bundle,
                                    ChatListTab.this);
                            // Close popup and show loading message
                            dialog.dismiss();

                            showLoadingAlertDialog(getString(R.string.wishlist));
                        }

                    }
                });
    }

	/**
	 * Show loading Alert
	 */
	private void showLoadingAlertDialog(String title) {
		// Builds an indeterminate progress dialog with the given title and a wait message.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(title);
		alert.setMessage(getResources().getString(R.string.wait));
		alert.setView(new ProgressBar(getActivity()));
		// Cancelable, so the user can close it before a result arrives.
		alert.setCancelable(true);

		// Any earlier loading dialog is dismissed before it is replaced, so only one is referenced
		// at a time.
		if (mAlertWizzList != null) {
			mAlertWizzList.dismiss();
		}

		mAlertWizzList = alert.create();
		mAlertWizzList.show();
	}

	/**
	 * Asks before deleting: pseudo appears only in the title, while username is the key later sent
	 * as TOJID.
	 */
	public void askDeleteConversationConfirmation(String pseudo,
			final String username) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setTitle("Delete your conversation with " + pseudo + "?");
		dialog.setMessage("This action can't be undone");

		dialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getActivity().getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Confirming starts the delete request and then closes this dialog.
						deleteConversation(username);
						dialog.dismiss();
					}
				});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getActivity().getResources().getString(
						android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void deleteConversation(final String username) {
		// The swiped row is closed before the request; the conversation is removed from Me only
		// when the reply arrives.
		listView.closeOpenedItems();

		LoaderManager loaderManager = ChatListTab.this.getLoaderManager();

		if (loaderManager != null) {
			Bundle bundle = new Bundle();
			bundle.putString("TOJID", username);
			// Its arguments reach onCreateLoader, which stores TOJID in mParams as MESSAGE_TO.
			loaderManager.restartLoader(LOADER_DELETE_CONVERSATION, bundle,
					ChatListTab.this);

			// Close popup and show loading message
			showLoadingAlertDialog(getString(R.string.delete));
		}
	}

	/**
	 * Only front-view taps are handled; other swipe events keep the base listener's behavior.
	 */
	private class SwipeListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			openConversation(position);
		}

	}

	/**
	 * Inclusive on both ends, matching the visible range scanned in update().
	 */
	public boolean isItemVisible(int position) {
		return position >= listView.getFirstVisiblePosition()
				&& position <= listView.getLastVisiblePosition();
	}

}
