/*
 * Backs a list view of saved accounts, recycling rows. Each bind gives the row and its delete
 * button the same click listener with the position as tag, so one listener serves both and gets
 * the list index from the tag. The label is the nickname for Facebook accounts and the account id
 * for others, and the icon marks phone accounts.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ServerConstants;
import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.List;

/**
 * 已保存账号的下拉列表：点行选择，点删除键删除，两者的tag都是位置
 */
public class AccountAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes to this list appear after the owner calls
	 * notifyDataSetChanged.
	 */
	private List<Account> users;
	private View.OnClickListener listener;

	public AccountAdapter(Context context, List<Account> users, View.OnClickListener listener) {
		this.context = context;
		this.users = users;
		this.listener = listener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; otherwise the old row is rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayout(context, "zq_account_item"), parent, false);
		}
		Account account = users.get(position);
		View item = convertView.findViewById(ResourceUtil.getId(context, "zq_ll_account_item"));
		// The tag is reset on every bind because a recycled row still carries the position it
		// showed before.
		item.setTag(position);
		item.setOnClickListener(listener);
		View del = convertView.findViewById(ResourceUtil.getId(context, "zq_rl_account_item_del"));
		del.setTag(position);
		del.setOnClickListener(listener);
		// Facebook账号显示昵称，其他显示账号
		((TextView) convertView.findViewById(ResourceUtil.getId(context, "zq_tv_account_item_acc")))
				.setText(ServerConstants.ITYPE_FACEBOOK.equals(account.getItype())
						? account.getNickName() : account.getAccId());
		((ImageView) convertView.findViewById(ResourceUtil.getId(context, "zq_iv_account_item_type")))
				.setImageResource(ResourceUtil.getDrawble(context,
						ServerConstants.ITYPE_PHONE.equals(account.getItype()) ? "zq_ic_phone" : "zq_ic_user"));
		return convertView;
	}
}
