/*
 * Lets the user pick one of five preset icons for a Machine passed in the intent, and returns the
 * changed Machine to the caller. onCreate finds the views, wires the buttons, maps the machine's
 * current icon name to a list index, then fills the list and attaches the adapter. Tapping a row
 * stores its position in selectIndex and redraws the list so only that row shows the check image.
 * Save turns selectIndex back into an icon name, also renames the machine, and finishes with
 * result code 1000 and the machine as the "machine" extra.
 */
package com.galneto.benelife.activities.machine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.entities.Machine;
import com.pelmelio.tools.LKLog;

import java.util.ArrayList;

public class ChangeIconActivity extends Activity{
	
	private static final  String TAG = "ChangeIconActivity";
	private Context context;
	private int resultCode;
	private MainApplication application;
	private LayoutInflater inflater;
	private Machine machine;
	private Button backButton;
	private Button saveButton;
	private ListView listView;
	
	private ArrayList<Icon> list = new ArrayList<Icon>();
	/**
	 * Position of the chosen row, 0 to 4. The adapter reads it to draw the check mark, and the
	 * save listener reads it to build the result.
	 */
	private int selectIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_icon_layout);
		LKLog.d(TAG + " ==>onCreate");
		context = this;
		application = (MainApplication) getApplication();
		inflater = LayoutInflater.from(context);
		machine=(Machine) getIntent().getSerializableExtra("machine");
		findById();
		setEvent();
		setContent();
		// Computed before init attaches the adapter, so the first drawing of the list already
		// marks the machine's current icon.
		selectIndex=getIndexForImageName(machine.getIconName());
		init();
	}
	
	/**
	 * Maps a stored icon name to its list position, e.g. "device_list_purifier_icon_3" gives 2; a
	 * null or unrecognized name falls through to 0, the first row. Calling equals on the literal
	 * keeps a null name from throwing.
	 */
	private int getIndexForImageName(String imageName){
		int index=0;
		if("device_list_purifier_icon_1".equals(imageName)){
				index=0;
		}else if("device_list_purifier_icon_2".equals(imageName)){
				index=1;
		}else if("device_list_purifier_icon_3".equals(imageName)){
				index=2;
		}else if("device_list_purifier_icon_4".equals(imageName)){
				index=3;
		}else if("device_list_purifier_icon_5".equals(imageName)){
				index=4;
		}
		return index;
		
	}

	/**
	 * This is the inverse of getIndexForImageName, so index i gives
	 * "device_list_purifier_icon_(i+1)". An index outside 0..4 yields "ic_machine_icon".
	 */
	private String getImageNameForIndex(int index){
		String imageName = "ic_machine_icon";
		switch (index) {
			case 0:
				imageName = "device_list_purifier_icon_1";
				break;
			case 1:
				imageName = "device_list_purifier_icon_2";
				break;
			case 2:
				imageName = "device_list_purifier_icon_3";
				break;
			case 3:
				imageName = "device_list_purifier_icon_4";
				break;
			case 4:
				imageName = "device_list_purifier_icon_5";
				break;
			default:
				break;
		}
		
		return imageName;
	}
	
	/**
	 * Row order must match getIndexForImageName and getImageNameForIndex; reordering these adds
	 * would make save store a different icon than the one shown.
	 */
	private void init() {
		Icon icon1 = new Icon();
		icon1.iconName=getResources().getString(R.string.de_fault);
		icon1.iconImageRes=R.drawable.device_list_purifier_icon_1;
		
		Icon icon2 = new Icon();
		icon2.iconName=getResources().getString(R.string.sitting_room);
		icon2.iconImageRes=R.drawable.device_list_purifier_icon_2;
		
		Icon icon3 = new Icon();
		icon3.iconName=getResources().getString(R.string.bedroom);
		icon3.iconImageRes=R.drawable.device_list_purifier_icon_3;
		
		Icon icon4 = new Icon();
		icon4.iconName=getResources().getString(R.string.study);
		icon4.iconImageRes=R.drawable.device_list_purifier_icon_4;
		
		Icon icon5 = new Icon();
		icon5.iconName=getResources().getString(R.string.office);
		icon5.iconImageRes=R.drawable.device_list_purifier_icon_5;
		
		list.add(icon1);
		list.add(icon2);
		list.add(icon3);
		list.add(icon4);
		list.add(icon5);
		// The adapter is attached only after the list holds all five entries, so its first
		// getCount call returns 5.
		listView.setAdapter(adapter);
	}

	private void findById() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_update_icon);
		backButton = (Button)findViewById(R.id.left_btn);
		saveButton = (Button)findViewById(R.id.right_btn);
		listView=(ListView) findViewById(R.id.list_view);
	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		saveButton.setOnClickListener(saveOnClickListener);
	}

	private void setContent() {
		saveButton.setText(R.string.save);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ChangeIconActivity.this.finish();
			break;
		}
		// Back closes the page without setting a result, and false is returned for every key, back
		// included.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.resultCode = resultCode;
		LKLog.d(TAG + " ==>onActivityResult" + " || requestCode ==> " + requestCode + " || resultCode ==>"+resultCode);
	}
	
	View.OnClickListener saveOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String iconname= getImageNameForIndex(selectIndex);
			machine.setIconName(iconname);
			// Row 0 gives the machine a fixed default name instead of the row label. Any other row
			// names the machine after its label, e.g. row 2 takes the bedroom string.
			if(selectIndex ==0){
				machine.setName("享优乐");
			}else{
				machine.setName(list.get(selectIndex).iconName);
				
			}
			Intent intent = new Intent();
			intent.putExtra("machine", machine);
			// The caller must read result code 1000 and the "machine" extra; the Machine passed in
			// is modified and then returned in the intent.
			ChangeIconActivity.this.setResult(1000, intent);
			ChangeIconActivity.this.finish();
			
		}
	};
	
	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChangeIconActivity.this.finish();
			
		}
	};
	

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			int count = 0;
			
			if (list != null) {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when its tag still holds this position; otherwise a
			// new row is inflated, so a row is never rebound to another item. The tag is stored as
			// an Integer and read back through toString and parseInt.
			if ((convertView == null) || (Integer.parseInt(convertView.getTag().toString()) != position)) {
				convertView = createListViewItem(position);
				convertView.setTag(position);
			} else {
				updateListViewItem(convertView, position);
			}
			
			return convertView;
		}
		
		private void updateListViewItem(View view, int position) {
			
			initViewData(view, position);
		};
		
		private View createListViewItem(int position) {
			View view = inflater.inflate(R.layout.list_view_change_icon_item, null);
			initViewData(view, position);
			return view;
		}
		
		private void initViewData(View view, final int position) {
			final RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
			final TextView nameTextView = (TextView) view.findViewById(R.id.name_text_view);
			ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
			Button deleteButton = (Button) view.findViewById(R.id.item_delete_button);
			TextView statusTextView1 = (TextView) view.findViewById(R.id.status_text_1);
			TextView statusTextView2 = (TextView) view.findViewById(R.id.status_text_2);
			TextView statusTextView3 = (TextView) view.findViewById(R.id.status_text_3);
			ImageView selectImageView = (ImageView) view.findViewById(R.id.select_image_view);
			
			Icon icon = list.get(position);
			nameTextView.setText(icon.iconName);
			iconImageView.setBackgroundDrawable(null);
			iconImageView.setBackgroundResource(icon.iconImageRes);
			
			// Only one row shows the check image at a time, because every row compares itself
			// against the single selectIndex.
			if (selectIndex == position) {
				selectImageView.setVisibility(View.VISIBLE);
			} else {
				selectImageView.setVisibility(View.GONE);
			}
			
			itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectIndex = position;
					// Redrawing all rows moves the check image from the old selection to this one;
					// nothing is saved until the save button is pressed.
					adapter.notifyDataSetChanged();
				}
			});
		}
	}; 

	/**
	 * Holds a list row's label and the drawable resource id shown beside it.
	 */
	class Icon {
		String iconName;
		int iconImageRes;
	}
}
