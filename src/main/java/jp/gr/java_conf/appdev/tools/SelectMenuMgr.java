/*
 * Shows a list of ItemData rows in a dialog, optionally under a title and a gray rule, and reports
 * the choice through OnSelectListener. show stores the list and listener, builds the dialog and
 * fills the ListView through updateList; tapping a row hands that row's item to the listener and
 * closes the dialog, while cancelling hands over null. sortList can order such a list by mValue
 * beforehand.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectMenuMgr {

	private OnSelectListener mOnSelectListener = null;
	private List<ItemData> mItemDataList = null;
	private ListView mListView = null;
	private Dialog mDlg = null;
	private Context mContext = null;
	private boolean mEnableIcon = false;

	/**
	 * One row: a horizontal layout holding a single TextView with mTextInfo; no other ItemData
	 * field is displayed, and a null item gives an empty row.
	 */
	public class ListItemView extends LinearLayout {

		public ListItemView(Context context, ItemData itemData) {
			super(context);
			initCtrl(itemData);
		}

		private void initCtrl(ItemData itemData)
		{
			if (itemData == null) {
				return;
			}
			Context ctx = getContext();
			float fDensity = ctx.getResources().getDisplayMetrics().density;
			// 17 dp in pixels, e.g. 34 px at density 2.0, applied on all four sides of the text.
			int iMargins = (int)(fDensity * (17.0F));

			LinearLayout ll1 = new LinearLayout(ctx);
			ll1.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			this.addView(ll1);

			ll1.setOrientation(LinearLayout.HORIZONTAL);
			ll1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			LinearLayout.LayoutParams layParam_fp_wc = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layParam_fp_wc.weight = 1.0F;
			layParam_fp_wc.setMargins(iMargins, iMargins, iMargins, iMargins);

			TextView tvN = new TextView(ctx);
			tvN.setLayoutParams(layParam_fp_wc);
			tvN.setText(itemData.mTextInfo);
			// Interpreted in scaled pixels.
			tvN.setTextSize(17.0F);
			ll1.addView(tvN);
		}
	}

	/**
	 * Passes resource id 0 because getView builds each row itself; a new ListItemView is created
	 * on every call and convertView is returned only for a null item.
	 */
	public class ListAdapter extends ArrayAdapter<ItemData> {
		public ListAdapter(Context context,  List<ItemData> objects ) {
			super(context, 0, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemData item = getItem(position);
			if (item != null) {
				return new ListItemView(getContext(), item);
			}
			return convertView;
		}
	}

	public interface OnSelectListener {
		public void onSelect(ItemData itemData);
	}

	public SelectMenuMgr(Context ctx)
	{
		mContext = ctx;
	}

	public void enableIcon(boolean is)
	{
		mEnableIcon = is;
	}

	public static class ItemData {
		public int mUserParam1 = 0;
		public int mUserParam2 = 0;
		public int mResId = 0;
		public String mTextInfo = "";
		public String mTextValue = "";
		public String mTextSub = null;
		public int     mValue = 0;
	}

	/**
	 * Ascending by mValue: values 3, 1, 2 sort to 1, 2, 3. A null on either side compares as
	 * equal.
	 */
	private static class ValueComp implements Comparator<ItemData> {
		@Override
		public int compare(ItemData data0, ItemData data1) {
			if (data0 == null || data1 == null) {
				return 0;
			}
			if (data0.mValue > data1.mValue) {
				return 1;
			} else if(data0.mValue == data1.mValue) {
				return 0;
			}else {
				return -1;
			}
		}
	}
	/**
	 * Sorts in place and ignores a null list; Collections.sort is stable, so items with equal
	 * mValue keep their relative order.
	 */
	public static void sortList(List<ItemData> listD)
	{
		if (listD != null) {
			Collections.sort(listD , new ValueComp());
		}
	}

	/**
	 * Returns false only when there is no context. The adapter is built over the caller's list
	 * itself, so edit that list and call updateList to refresh the rows.
	 */
	public boolean show(List<ItemData> itemDataList , String title , OnSelectListener onSelectListener)
	{

		Context context = getContext();
		if (context == null) {
			return false;
		}
		mItemDataList = itemDataList;
		mOnSelectListener = onSelectListener;

		Dialog dlg = new Dialog(context);
		if(title == null) {
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		LayoutParams layParamsDLG = new LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
		layParamsDLG.setMargins(2, 2, 2, 2);

		LinearLayout llBase = new LinearLayout(context);
		llBase.setOrientation(LinearLayout.VERTICAL);
		llBase.setGravity(Gravity.CENTER | Gravity.TOP);
		llBase.setLayoutParams(layParamsDLG);
		dlg.setContentView(llBase, layParamsDLG);

		if (title != null) {

			final int sbd = 2;	// separator-border
		    // Raw pixels, not scaled by density: 10 at the sides and 16 above and below the title.
		    final int tfm = sbd * 5;
		    final int tvm = sbd * 8;

			LayoutParams layParam_fp_wc = new LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );
			layParam_fp_wc.setMargins(tfm, tvm, tfm, tvm);

			TextView tvTitle = new TextView(context);
			tvTitle.setLayoutParams(layParam_fp_wc);
			tvTitle.setText(title);
			tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tvTitle.setTextSize(17.0F);
			llBase.addView(tvTitle);

			// Separator height of 6 px.
			final int sh = sbd * 3;

			LayoutParams layParam_fp_wc2 = new LayoutParams( LayoutParams.FILL_PARENT , sh );
			layParam_fp_wc2.setMargins(0, 0, 0, 0);

			LinearLayout llSep = new LinearLayout(context);
			llSep.setLayoutParams(layParam_fp_wc2);
			llSep.setBackgroundColor(Color.GRAY);
			llBase.addView(llSep);
		}

		LayoutParams layParam_fp_wc = new LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT );

		ListView listView = new ListView(context);
		listView.setLayoutParams(layParam_fp_wc);
		llBase.addView(listView);
		mListView = listView;

		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						ListView lstView = (ListView)parent;
						if (lstView != null) {
							ItemData itemD = (ItemData)lstView.getItemAtPosition(position);

							if (mOnSelectListener != null) {
								mOnSelectListener.onSelect(itemD);
							}
						}
						// dismiss() does not trigger the cancel listener below, so a tap yields
						// exactly one onSelect call.
						close();
					}
				}
				);
		// Back key or an outside touch reports null, so the listener has to accept a null item.
		dlg.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						if (mOnSelectListener != null) {
							mOnSelectListener.onSelect(null);
						}
					}
				}
				);

		mDlg = dlg;
		dlg.show();

		// Builds the first adapter; later calls rebuild it from the stored list.
		updateList();

		return true;
	}

	private void close()
	{
		if (mDlg != null) {
			try {
				mDlg.dismiss();
			} catch (Exception e) {
			}
			mDlg = null;
		}

	}

	/**
	 * Does nothing before the first show; mListView stays set after close, so a later call updates
	 * the dismissed view.
	 */
	public void updateList()
	{
		ToolDbg.logout("updateList");
		if (mListView != null) {
			ListAdapter adapter = new ListAdapter(getContext(),mItemDataList);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mListView.invalidateViews();
		}
	}
	private Context getContext()
	{
		return mContext;
	}
}
