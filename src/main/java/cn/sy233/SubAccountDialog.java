/*
 * Grid of the user's sub-accounts plus an add tile. From it the user logs in with an account,
 * edits one or creates another. Opened with fromLogin, the dialog first starts a login whose
 * result arrives through the loginSuccess and loginError callbacks. The list is rebuilt from
 * AccountController after that success and on each resume. Choosing login stores the account id
 * under "currentSubId" in CacheManager and restarts login. A close outside the login flow reports
 * a cancelled login to SdkMain.
 */
package cn.sy233;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SubAccountDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * The nickname fills %1$s, and the font tag colours it once Html.fromHtml renders the title.
     */
    private static String TITLE_FORMAT = "操作小号<font color='#20c2cc'> %1$s</font>";
	private GridView gridView;
	private BaseAdapter adapter;
	private List<UserInfo.SubAccount> subAccounts;
	private static final String ARG_KEY = "data1";

	private boolean fromLogin = false;

	public static SubAccountDialog newInstance(boolean fromLogin) {
		SubAccountDialog dialog = new SubAccountDialog();
		Bundle args = new Bundle();
		args.putBoolean(ARG_KEY, fromLogin);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog must be created through newInstance. Without arguments, getArguments returns
		// null and this line throws.
		fromLogin = getArguments().getBoolean(ARG_KEY);
		int layoutRes = ResourceHelper.getLayoutId(activity, "sy233activity_sub_account");
		// The list must exist before initViews sets the adapter, because getCount reads it.
		subAccounts = new ArrayList<UserInfo.SubAccount>();
		View rootView = inflater.inflate(layoutRes, null);
		initViews(rootView);
		setTitleText("选择小号进入游戏");
        initViews();
		return rootView;
	}

    public void initViews() {
		int gvRes = ResourceHelper.getViewId(activity, "gv_sub_account");
		gridView = (GridView) findViewById2(gvRes);
		adapter = new SubAccountAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		findViewById2(ResourceHelper.getViewId(activity, "about")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewDialog.newInstance("小号规则",
						"https://api.gamesdk.example/guide/sub-account-guide.html")
						.show(getFragmentManager(), "WebViewDialog");
			}
		});
		if (fromLogin) {
            showLoading("加载数据中...");
            // The two id strings route the login result to onLoginSuccess or onLoginError. The
            // loading indicator is hidden in both.
            AccountController.getInstance(activity).loginWithoutCallback(getDialogTag(), getUserInfo().loginModel,
                    "loginSuccess", "loginError");
        }
    }

    @CallbackMethad(id="loginSuccess")
    private void onLoginSuccess(Object...args) {
        hideLoading();
        refreshAccounts();
    }

    @CallbackMethad(id="loginError")
    private void onLoginError(Object...args) {
        hideLoading();
        // The second callback argument is used as the error message, so the error callback must
        // pass at least two arguments.
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
	public void onResume() {
		super.onResume();
		refreshAccounts();
	}

	/**
	 * Rebuilds the list in place, because the adapter reads this same list object. When the
	 * controller returns null, the grid is left empty with no add tile.
	 */
	private void refreshAccounts() {
		if (subAccounts == null) {
			subAccounts = new ArrayList<UserInfo.SubAccount>();
		} else {
			subAccounts.clear();
		}
		List<UserInfo.SubAccount> subs = AccountController.getInstance(activity).getSubAccounts();
		if (subs != null) {
			subAccounts.addAll(subs);
            // The add tile is appended only when there are fewer than 10 real accounts. For
            // example, 9 accounts give 10 entries with the add tile last, and 10 accounts give no
            // add tile.
            if (subAccounts.size() < 10) {
                UserInfo.SubAccount subAccount = new UserInfo.SubAccount();
                subAccount.isAddButton = true;
                subAccounts.add(subAccount);
            }
		}
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
		// Positions index subAccounts directly, matching getItem, which also returns the position.
		final UserInfo.SubAccount account = subAccounts.get(position);
		if (!account.isAddButton) {
            if (!account.isAvailable()) {
                showToast("当前小号正在出售，如需登录请取消出售");
            } else {
                DialogHelper.createOperatorDialog(activity, Html.fromHtml(String.format(TITLE_FORMAT, account.nickname)), "修改昵称",
                        "登录游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice index 0 logs in with this account. Any other index opens
                                // the edit dialog for it.
                                if (which == 0) {
                                    // The account already marked default is not logged in again,
                                    // and this dialog stays open.
                                    if (account.isDefault) {
                                        showToast("小号已是登录状态");
                                        return;
                                    }
                                    CacheManager.peekInstance().put("currentSubId", account.id);
                                    if (fromLogin) {
                                        // From the login flow, every stacked dialog is cleared
                                        // before login restarts. The last startLogin argument also
                                        // differs between the two paths.
                                        DialogStack.getInstance().clearAll();
                                        AccountController.getInstance(activity).startLogin(activity, false, true);
                                    } else {
                                        AccountController.getInstance(activity).startLogin(activity, false, false);
                                    }
                                    dismiss();
                                } else {
                                    CreateSubAccountDialog createDialog = CreateSubAccountDialog.newInstance(false, account);
                                    createDialog.show(getFragmentManager(), "CreateSubAccount");
                                }
                            }
                        }).show();
            }
		} else {
            if (subAccounts.size() > 10) {
                showToast("已超过小号最大限制");
            } else {
                CreateSubAccountDialog createDialog = new CreateSubAccountDialog();
                createDialog.show(getFragmentManager(), "CreateSubAccount");
            }
        }
	}

	@Override
	public void onCloseClicked(boolean isBack) {
		super.onCloseClicked(isBack);
		// Only outside the login flow is closing treated as a cancelled login, reported with code
		// -2.
		if (!fromLogin) {
			SdkMain.getInstance().onLoginError(-2, "取消登录");
		}
	}

	@Override
	public String getDialogTag() {
		return "SubAccountDialog";
	}

	public class SubAccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled, and the holder caches the child lookups in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(themeContext, ResourceHelper.getLayoutId(activity, "sy233item_subaccount"), null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserInfo.SubAccount account = subAccounts.get(position);
            // Both branches set background, name, add view and icon, because a recycled view may
            // have shown the other kind of tile.
            if (!account.isAddButton) {
                if (account.isDefault) {
                    holder.background.setSelected(true);
                } else {
                    holder.background.setSelected(false);
                }
                holder.nameText.setText(account.nickname);
                holder.background.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233sub_account_select"));
                holder.nameText.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                bindState(account, holder);
			} else {
				holder.background.setBackgroundResource(ResourceHelper.getDrawableId(activity, "sy233sub_account_add_bg"));
				holder.nameText.setVisibility(View.GONE);
				holder.addView.setVisibility(View.VISIBLE);
				holder.stateIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

		private void bindState(UserInfo.SubAccount account, ViewHolder holder) {
			// Status 1 is enabled with no icon, and 2 is enabled with the buy icon. Status 3 is
			// disabled with the selling icon, which getView has already made visible. Any other
			// status is disabled with no icon.
			switch (account.status) {
				case 1:
					holder.background.setEnabled(true);
					holder.stateIcon.setVisibility(View.GONE);
					break;
				case 2:
					holder.background.setEnabled(true);
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.stateIcon.setImageResource(ResourceHelper.getMipmapId(activity, "sy233buy_account"));
					break;
				case 3:
					holder.background.setEnabled(false);
					holder.stateIcon.setImageResource(ResourceHelper.getMipmapId(activity, "sy233selling"));
					break;
				default:
					holder.stateIcon.setVisibility(View.GONE);
					holder.background.setEnabled(false);
					break;
			}
		}

		class ViewHolder {
			public View background;
			public ImageView stateIcon;
			public TextView nameText;
			public View addView;

			public ViewHolder(View view) {
				background = view.findViewById(ResourceHelper.getViewId(activity, "fl_bg"));
                stateIcon = view.findViewById(ResourceHelper.getViewId(activity, "iv_account_state"));
                nameText = view.findViewById(ResourceHelper.getViewId(activity, "tv_name"));
                addView = view.findViewById(ResourceHelper.getViewId(activity, "ll_add"));
            }
        }
    }
}
