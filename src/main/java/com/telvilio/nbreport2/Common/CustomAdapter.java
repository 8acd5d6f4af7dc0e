/*
 * Shows a list of image rows grouped by title and keeps a pinned header in step with the scroll
 * position. getView inflates a row, sends each non-null path through replaceImageURL and
 * ShowImage, and shows the title and status labels when needTitle allows. onScroll passes the
 * first visible position to PinnedHeaderListView, which then uses getPinnedHeaderState and
 * configurePinnedHeader. isMove compares each item's title with the next item's title to find
 * where one group ends.
 */
package com.telvilio.nbreport2.Common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.PinnedHeaderListView.PinnedHeaderAdapter;
import com.telvilio.nbreport2.R;
import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;
import com.telvilio.nbreport2.img_foldermstrActivity.ItemEntity;

import java.util.List;

/*
 * 自定义Adapter继承BaseAdapter,实现PinnedHeaderAdapter.并为AbsListView实现OnScrollListener
 */
public class CustomAdapter extends BaseAdapter implements OnScrollListener,
		PinnedHeaderAdapter {

	private static final String TAG = "CustomAdapter";
	/**
	 * Backing list, held by reference; a null list gives a count of 0.
	 */
	private List<ItemEntity> mData;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public CustomAdapter(Context context, List<ItemEntity> data) {
		mContext = context;
		mData = data;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return (mData != null) ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end, so needTitle and isMove can look at a neighbour without a
		// bounds check; negative positions are not guarded here.
		return (mData != null && position < getCount()) ? mData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The row's id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the passed-in view is not reused.
		View convertView =  LayoutInflater.from(
				mContext).inflate(R.layout.img_foldermstr_row, null);
		
		TextView lblTitle = (TextView) convertView.findViewById(R.id.title);
		TextView lblTitleIsTrue = (TextView) convertView
				.findViewById(R.id.title_istrue);
		ImageView imageView1 = (ImageView) convertView
				.findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView) convertView
				.findViewById(R.id.imageView2);
		ImageView imageView3 = (ImageView) convertView
				.findViewById(R.id.imageView3);
		ImageView imageView4 = (ImageView) convertView
				.findViewById(R.id.imageView4);
		ImageView imageView5 = (ImageView) convertView
				.findViewById(R.id.imageView5);

		ItemEntity entity = mData.get(position);
		if (entity.getpath1() != null) {
			// 用imageLoader读取图片
			ShowImage(replaceImageURL(entity.getpath1()), imageView1);
		}
		if (entity.getpath2() != null) {
			ShowImage(replaceImageURL(entity.getpath2()), imageView2);
		}
		if (entity.getpath3() != null) {
			ShowImage(replaceImageURL(entity.getpath3()), imageView3);
		}
		if (entity.getpath4() != null) {
			ShowImage(replaceImageURL(entity.getpath4()), imageView4);
		} else {
			// Only the fourth image is cleared when its path is null; the other slots are left as
			// the inflated layout set them.
			imageView4.setImageDrawable(null);
		}
		if (entity.getpath5() != null) {
			ShowImage(replaceImageURL(entity.getpath5()), imageView5);
		}

		if (needTitle(position)) {
			String isTrue = entity.getIsTrue();
			lblTitle.setText(entity.getTitle());
			// Status code mapping: "0" New, "2" rejected, "3" passed, "4" submitted; any other
			// code leaves the label's text as inflated.
			if (isTrue.equals("0")) {
				lblTitleIsTrue.setText("New");
			} else if (isTrue.equals("2")) {
				lblTitleIsTrue.setText("不通过");
			} else if (isTrue.equals("3")) {
				lblTitleIsTrue.setText("通过");
			} else if (isTrue.equals("4")) {
				lblTitleIsTrue.setText("已提交");
			}
			lblTitle.setVisibility(View.VISIBLE);
			lblTitleIsTrue.setVisibility(View.VISIBLE);
		} else {
			lblTitle.setVisibility(View.GONE);
			lblTitleIsTrue.setVisibility(View.GONE);
		}
		return convertView;
	}

	private String replaceImageURL(String url) {
		// Replaces every "[LocalHost]" placeholder with the server base from UserMstr.WebUrl(), so
		// "[LocalHost]/a.jpg" becomes that base followed by "/a.jpg".
		String imgurl = url.replace("[LocalHost]", UserMstr.WebUrl());
		System.out.println("store img url:" + imgurl);
		return imgurl;
	}

	// 判断当前行是否显示标题：当前Item和上一个Item的title都存在时显示
	private boolean needTitle(int position) {

		// Row 0 always shows its title. Any other row shows it only when both it and the row
		// before exist and both titles are non-null; the equal and unequal title branches both
		// return true.
		if (position == 0) {
			return true;
		}

		if (position < 0) {
			return false;
		}

		ItemEntity section = (ItemEntity) getItem(position);
		ItemEntity previousSection = (ItemEntity) getItem(position - 1);
		if (section == null || previousSection == null) {
			return false;
		}

		String title = section.getTitle();
		String previousTitle = previousSection.getTitle();
		if (previousTitle == null || title == null) {
			return false;
		}

		if (title.equals(previousTitle)) {
			return true;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView is told the new first visible position; other list types are
		// ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/*
	 * ============================================================================
	 * 填充pinner view 头标题
	 * ============================================================================
	 */
	/**
	 * 使用ListView.需要实现 PinnedHeaderAdapter 接口
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 0 when there is nothing to pin; otherwise 2 when the next item starts a different title
		// and 1 when it shares the title or does not exist.
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		if (isMove(position)) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * 使用ListView.需要实现 PinnedHeaderAdapter 接口
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		ItemEntity item = (ItemEntity) getItem(position);
		String group = item.getTitle();
		String isTrue = item.getIsTrue();
		// An empty or null title leaves the header views unchanged; the status text follows the
		// same code mapping as getView.
		if (!TextUtils.isEmpty(group)) {
			((TextView) header.findViewById(R.id.header)).setText(group);
			TextView isTruetxt = (TextView) (header.findViewById(R.id.istrue));
			if (isTrue.equals("0")) {
				isTruetxt.setText("New");
			} else if (isTrue.equals("2")) {
				isTruetxt.setText("不通过");
			} else if (isTrue.equals("3")) {
				isTruetxt.setText("通过");
			} else if (isTrue.equals("4")) {
				isTruetxt.setText("已提交");
			}
		}
	}

	private boolean isMove(int position) {
		boolean res = false;

		ItemEntity section = (ItemEntity) getItem(position);
		ItemEntity nextSection = (ItemEntity) getItem(position + 1);
		// At the last item nextSection is null, so the header is not treated as moving.
		if (section == null || nextSection == null) {
			return res;
		}

		// 这个判断是为了判断 两个分组的 tag是否是相同的，如果不相同，说明是一个新的分组
		String title = section.getTitle();
		String nextTitle = nextSection.getTitle();
		if (title == null || nextTitle == null) {
			return res;
		}

		// Example: titles "A" then "B" give true, "A" then "A" give false.
		if (title.equals(nextTitle)) {
			res = false;
		} else {
			res = true;
		}

		return res;
	}

	/**
	 * One loader per adapter, shared by all rows.
	 */
	private LoadImgFromUrl loadimage = new LoadImgFromUrl();

	// 展示从webservice获取到的图片
	public void ShowImage(String picname, final ImageView imageView) {
		// A non-null return is set at once; the callback sets the drawable whenever the loader
		// calls it.
		Drawable cachedImage = loadimage.loadDrawable(picname,
				new LoadImgFromUrl.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				}, 0);
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
	}
}
