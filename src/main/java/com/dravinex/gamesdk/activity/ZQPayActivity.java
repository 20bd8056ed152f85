/*
 * Lists the payment channel names passed in the "pay_channel" string-list extra, one row per name,
 * each with a channel logo and the name as text. A row click reads the channel name back from the
 * adapter and branches on it.
 */
package com.dravinex.gamesdk.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.ArrayList;

public class ZQPayActivity extends ZQDialogActivity implements AdapterView.OnItemClickListener{
	private ArrayList<String> payChannelList;
	ListView payListView;
	PayChannelAdapter adapter;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayout(this, "zq_pay_activity"));
        Bundle bundle = getIntent().getExtras();
        // The extras bundle and this list must both be present, because the adapter calls size()
        // on the list as soon as the list view asks for a count.
        payChannelList = bundle.getStringArrayList("pay_channel");
        adapter = new PayChannelAdapter(payChannelList);
        payListView = (ListView) findViewById(ResourceUtil.getId(ZQPayActivity.this, "zq_pay_listview"));
        payListView.setOnItemClickListener(this);
        payListView.setAdapter(adapter);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns the list's String, so toString yields the channel name itself; a null
		// entry throws here.
		String channel = parent.getAdapter().getItem(position).toString();
		switch(channel){
		case "GooglePlay":
			break;
		case "Mol":
			
			break;
		case "MolCard":
			break;
		case "Coda":
			break;
		}
	}
	
	/**
	 * Adapts the channel-name list to rows, using each row's position as its item id.
	 */
	private class PayChannelAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<String> payList;
		public PayChannelAdapter(ArrayList<String> list){
			this.payList = list;
			this.inflater = LayoutInflater.from(ZQPayActivity.this);
		}
		@Override
		public int getCount() {
			return payList.size();
		}

		@Override
		public String getItem(int position) {
			return payList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused. With a null
			// parent, the row root's layout parameters from XML are not applied.
			View view = inflater.inflate(ResourceUtil.getLayout(ZQPayActivity.this, "zq_pay_item"), null);
			String  payChannel = getItem(position);
			ImageView image_logo = (ImageView) view.findViewById(ResourceUtil.getId(ZQPayActivity.this, "zq_pay_logo"));
			TextView tv_name = (TextView) view.findViewById(ResourceUtil.getId(ZQPayActivity.this, "zq_pay_name"));
			// Only the four names below get a logo from this code. A null name throws
			// NullPointerException at the switch.
			switch(payChannel){
			case "GooglePlay":
				image_logo.setImageResource(ResourceUtil.getDrawble(ZQPayActivity.this, "zq_pay_google"));
				break;
			case "Mol":
				image_logo.setImageResource(ResourceUtil.getDrawble(ZQPayActivity.this, "zq_pay_mol"));
				break;
			case "MolCard":
				image_logo.setImageResource(ResourceUtil.getDrawble(ZQPayActivity.this, "zq_pay_mol_card"));
				break;
			case "Coda":
				image_logo.setImageResource(ResourceUtil.getDrawble(ZQPayActivity.this, "zq_pay_coda"));
				break;
			}
			tv_name.setText(payChannel);
			return view;
		}

	}
}
