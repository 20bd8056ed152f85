/*
 * Lists calling areas from a fixed table whose codes are ZQLoginActivity's phone-match constants.
 * getAreaList turns each row into a map holding the localized area name, the code with a plus
 * prefix for display, and the bare code. The adapter builds that list once in its constructor, and
 * each row shows the name and the plus-prefixed code, with its position as the click tag.
 */
package com.dravinex.gamesdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 国家/地区区号列表，每行的tag是它的位置
 */
public class AreaChooseAdapter extends BaseAdapter {
	/**
	 * Each row pairs a string-resource name, resolved through ResourceUtil, with a code; the order
	 * here is the list order and so fixes the positions used as tags.
	 */
	private static final String[][] AREAS = {
			{ "hongkong", ZQLoginActivity.PHONE_MATCH_HONGKONG },
			{ "taiwan", ZQLoginActivity.PHONE_MATCH_TAIWAN },
			{ "macao", ZQLoginActivity.PHONE_MATCH_MACAO },
			{ "mainland", ZQLoginActivity.PHONE_MATCH_MAINLAND },
			{ "singapore", ZQLoginActivity.PHONE_MATCH_SINGAPORE } };

	private Context context;
	private View.OnClickListener listener;
	private List<HashMap<String, String>> areaList;

	public AreaChooseAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
		areaList = getAreaList(context);
	}

	/**
	 * Returns a fresh list on each call with keys "area", "countryCode" and "simpleCode"; for a
	 * code c, countryCode is "+" + c and simpleCode is c itself.
	 */
	public static List<HashMap<String, String>> getAreaList(Context context) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String[] area : AREAS) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("area", context.getString(ResourceUtil.getString(context, area[0])));
			map.put("countryCode", "+" + area[1]);
			map.put("simpleCode", area[1]);
			list.add(map);
		}
		return list;
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayout(context, "zq_area_choose_item"), parent, false);
		}
		View item = convertView.findViewById(ResourceUtil.getId(context, "zq_rv_area_choose_item"));
		// Rewritten on every bind since a recycled row keeps its old position tag.
		item.setTag(position);
		item.setOnClickListener(listener);
		HashMap<String, String> area = areaList.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getId(context, "zq_area")))
				.setText(area.get("area"));
		((TextView) convertView.findViewById(ResourceUtil.getId(context, "zq_country_code")))
				.setText(area.get("countryCode"));
		return convertView;
	}
}
