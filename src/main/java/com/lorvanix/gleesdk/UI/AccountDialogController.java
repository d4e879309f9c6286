/*
 * Drives the account-selection login dialog. It builds a ScalableDialog from the login layout,
 * wires its buttons and shows a list of stored users filled by UserInfo.getUserList. The chosen
 * user lives in selectedUser, and updateSelectedUser mirrors it into the header icon and name. The
 * login button is enabled only when a user is selected and the agreement toggle agreeChecked is
 * on. The list panel is toggled by the account button, reloaded each time it opens and collapsed
 * after a pick. The controller is a lazily created singleton whose views are built in the
 * constructor from the activity SdkSessionManager holds at that moment; dismissDialog drops the
 * singleton.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.AccountInfo;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.Ctrl;
import com.lorvanix.gleesdk.UserInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AccountDialogController {

    /**
     * Singleton slot. getInstance fills it, while dismissDialog and releaseInstance clear it, so
     * the next getInstance builds a fresh dialog.
     */
    static AccountDialogController instance;

    private Context context;
    /**
     * True while the list panel is hidden. The account button passes it to setListVisible, so each
     * press flips the panel.
     */
    private boolean listCollapsed = false;
    /**
     * Agreement toggle state. It is reset to true on every showDialog and flipped by the agree
     * button, and it gates all three login buttons.
     */
    private boolean agreeChecked = true;

    private UserInfo selectedUser;
    private List<UserInfo> userList;
    /**
     * Adapter over userList. Both hold the same list object, so refreshUserList fills userList in
     * place and the adapter sees the change after notifyDataSetChanged.
     */
    private AccountListAdapter userAdapter;

    protected ScalableDialog dialog;
    /**
     * Row index captured when a delete button is pressed and read later when the confirmation tip
     * answers. A second delete press before confirming overwrites it.
     */
    private int pendingUserPosition;


    /**
     * Carries a row position into a click handler. Its own onClick does nothing, so callers
     * override it, as getView does.
     */
    private class PositionClickListener implements View.OnClickListener {
        int position;

        public PositionClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Feeds UserInfo rows to the list view. It holds a reference to the controller's userList
     * rather than a copy of it.
     */
    public class AccountListAdapter extends BaseAdapter {

        List<UserInfo> users;
        LayoutInflater inflater;

        public AccountListAdapter(Context context, List<UserInfo> l) {
            users = l;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Reuses a recycled row when one is given and inflates list_item only for new rows.
            if (view == null) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item, null);
            }

            if (view != null) {
                Button delBt = view.findViewById(R.id.btn_delaccount);
                // Rebinds the delete handler every time a row is drawn, so a recycled row always
                // acts on its current position.
                delBt.setOnClickListener(new PositionClickListener(position) {
                    @Override
                    public void onClick(View v) {
                        // The index is stored on the controller, so the tip callback reads
                        // whichever delete was pressed last.
                        pendingUserPosition = position;
                        // Deletion happens only inside the callback, after the tip reports
                        // agreement.
                        TipsDialogManager.getInstance().showTip(2, new Ctrl.CallBackListener() {
                            @Override
                            public void onAgreement(String results) {
                                // Guards against the list having shrunk since the button was
                                // pressed, so users.get stays in range.
                                if (users.isEmpty() || pendingUserPosition >= users.size()) {
                                    return;
                                }

                                UserInfo delUser = users.get(pendingUserPosition);
                                if (delUser != null) {
                                    UserInfo.removeUser(delUser);   // 删除存储的用户信息

                                    // If the deleted user is the one shown in the header, clears
                                    // the selection. updateSelectedUser then hides the icon and
                                    // name and disables the login button.
                                    if (selectedUser != null && delUser.userId.compareTo(selectedUser.userId) == 0) {
                                        selectedUser = null;
                                        updateSelectedUser();
                                    }
                                    // Removes the row by index after removing the stored record,
                                    // then redraws. The index is valid here because users and
                                    // userList are the same list.
                                    users.remove(pendingUserPosition);  // 从列表中移除
                                    userAdapter.notifyDataSetChanged(); // 刷新列表
                                }
                            }
                        });
                    }
                });

                ImageView icon = view.findViewById(R.id.List_Icon);

                if (icon != null) {
                    icon.setImageResource(getLoginIcon(users.get(position).loginType));
                }

                TextView text = view.findViewById(R.id.List_Name);

                if (text != null) {
                    text.setText(users.get(position).name);
                }
            }
            return view;
        }
    }

    /**
     * Builds the whole dialog at construction, so each getInstance that creates an instance also
     * inflates and wires views.
     */
    public AccountDialogController() {
        initDialog();
    }

    public static AccountDialogController getInstance() {
        if (instance == null)
            instance = new AccountDialogController();

        return instance;
    }

    public static void releaseInstance() {
        if (instance != null)
            instance = null;
    }

    /**
     * Facebook and Google get their own drawables; any other type, including null, falls back to
     * the guest icon.
     */
    public int getLoginIcon(Core.LoginType type) {
        int icon = R.drawable.icon_guest;

        if (type == Core.LoginType.Facebook)
            icon = R.drawable.icon_fb;
        else if (type == Core.LoginType.Google)
            icon = R.drawable.icon_gp;

        return icon;
    }

    /**
     * Shows or hides the list panel and keeps listCollapsed as its inverse. Opening the panel
     * reloads the stored users first.
     */
    public void setListVisible(boolean visible) {
        RelativeLayout layout = (RelativeLayout) dialog.findChildView(R.id.list_layout);

        if (layout != null) {
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (visible) {
            refreshUserList();  // 每次打开账户列表，都刷新一下
        }

        listCollapsed = !visible;
    }

    /**
     * Order matters: context must be set before createDialog, and bindButtons and setupUserList
     * look up views inside the dialog that createDialog makes.
     */
    public void initDialog() {
        context = SdkSessionManager.getInstance().getActivity();
        createDialog();
        bindButtons();
        setupUserList();
    }

    /**
     * Login needs both the flag and a selected user; the Facebook and guest buttons need only the
     * flag. Example: enabled true with no selection leaves login off and the other two on.
     */
    public void setButtonsEnabled(boolean enabled) {
        if (dialog == null)
            return;

        final int ids[] = {R.id.login_btn, R.id.fb_btn, R.id.gt_btn};
        for (int i = 0; i < ids.length; i++) {
            View button = dialog.findChildView(ids[i]);

            if (ids[i] == R.id.login_btn) {
                button.setEnabled(enabled && selectedUser != null);
            } else
                button.setEnabled(enabled);
        }
    }

    /**
     * Back and outside touches cannot close it, so only its buttons end it.
     */
    protected void createDialog() {
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.login_dialog, "AccountDialog");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        layoutDialog();
    }

    /**
     * Picking a row selects that user and collapses the list. The size check skips selection on a
     * stale index, but the list still collapses.
     */
    public void setupUserList() {
        userList = new LinkedList<UserInfo>();
        ListView list = (ListView) dialog.findChildView(R.id.listView);
        userAdapter = new AccountListAdapter(context, userList);
        list.setAdapter(userAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (userList.size() > 0 && position < userList.size()) {
                    selectedUser = userList.get(position);
                    updateSelectedUser();
                }
                setListVisible(false);
            }
        });
    }

    public void bindButtons() {
        if (dialog != null) {
            final int ids[] =
                    {R.id.account_btn, R.id.login_btn, R.id.rule_btn,
                            R.id.agree_btn, R.id.fb_btn, R.id.gt_btn, R.id.btnAcl
                    };

            for (int i = 0; i < ids.length; i++) {
                View button = dialog.findChildView(ids[i]);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // Passing listCollapsed flips the panel: a collapsed panel opens and
                            // an open one collapses.
                            if (id == R.id.account_btn) {
                                setListVisible(listCollapsed);
                            } else if (id == R.id.login_btn) {
                                // Without a selection, login does nothing. Otherwise it hands the
                                // user to Ctrl and closes this dialog.
                                if (selectedUser != null) {
                                    Ctrl.onLoginEnterBtnClick(selectedUser);
                                    dismissDialog();
                                }
                            } else if (id == R.id.agree_btn) {
                                // Each toggle re-derives every login button's enabled state from
                                // the new flag.
                                agreeChecked = !agreeChecked;
                                setButtonsEnabled(agreeChecked);
                            } else if (id == R.id.rule_btn) {
                                Ctrl.showAgreementView();
                            } else if (id == R.id.fb_btn) {
                                Ctrl.onFacebookLoginBtnClick();
                            } else if (id == R.id.gt_btn) {
                                // Logs in with the stored guest account if one exists; otherwise
                                // it goes to the guest account flow.
                                if (AccountInfo.getLastAccount() != null)
                                    Ctrl.onGuestLoginBtnClick();
                                else {
                                    Ctrl.onGuestAccountBtn();
                                }
                            } else if (id == R.id.btnAcl) {
                                // Opens the account/password flow, then closes this dialog 20 ms
                                // later. The timer cancels itself after its single run.
                                Ctrl.onAccountLogin(false);
                                final Timer timer = new Timer();
                                TimerTask task;
                                task = new TimerTask() {
                                    public void run() {
                                        dismissDialog(); // 关闭登录框
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(task, 20);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Resets the dialog on every show: the last recorded user is selected, the list is collapsed
     * and the agreement is on. Buttons are recomputed before the dialog appears.
     */
    public void showDialog() {
        selectedUser = UserInfo.getLastRecord();
        setListVisible(false);  // 注意：只有默认关闭时，打开才需要刷新
        updateSelectedUser();   // 注意：只有默认关闭时，打开才需要刷新
        agreeChecked = true;
        setButtonsEnabled(agreeChecked);

        if (dialog != null)
            dialog.show();
    }

    /**
     * Fills the shared userList in place from stored users.
     */
    public void refreshUserList() {
        UserInfo.getUserList(userList);

        if (userList.size() > 0) {
            userAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Design size is 460 by 298 dp; ScalableDialog shrinks it on screens narrower than that.
     */
    public void layoutDialog() {
        final FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        dialog.setScaledSize(layout, 460, 298);
    }

    /**
     * Clears the singleton after closing, so the next getInstance rebuilds the dialog.
     */
    public void dismissDialog() {
        dialog.dismiss();
        instance = null;
    }

    /**
     * The header icon and name are visible only for a selected user. The login button is enabled
     * only when they are visible and agreeChecked is true.
     */
    public void updateSelectedUser() {
        ImageView icon = (ImageView) dialog.findChildView(R.id.login_icon);
        TextView name = (TextView) dialog.findChildView(R.id.login_name);
        int visibility = View.GONE;

        if (selectedUser != null) {
            if (icon != null)
                icon.setImageResource(getLoginIcon(selectedUser.loginType));
            if (name != null)
                name.setText(selectedUser.name);
            visibility = View.VISIBLE;
        }

        if (icon != null)
            icon.setVisibility(visibility);
        if (name != null)
            name.setVisibility(visibility);

        Button loginButton = (Button) dialog.findChildView(R.id.login_btn);
        if (loginButton != null)
            loginButton.setEnabled(visibility == View.VISIBLE && agreeChecked);
    }
}
