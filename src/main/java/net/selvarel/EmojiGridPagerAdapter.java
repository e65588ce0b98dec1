/*
 * Pager adapter that shows each emoji category as one page holding a grid of emoji images.
 * instantiateItem inflates the page, wires a GridView to an ImageGridAdapter over that category's
 * items, and adds the page to the container before returning it. Each grid cell binds its image
 * and click handling through the base adapter's bindImage and bindListeners helpers with the
 * shared click listener.
 */
package net.selvarel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import emoji.input.freekeyboard.R;

import java.util.Collections;
import java.util.List;

public final class EmojiGridPagerAdapter extends EmotionBasePagerAdapter {

	public EmojiGridPagerAdapter(Context ctx, List<EmojiCategory> emotions, EmotionClickListener listener,
								 int emotionHeightDpi, int iconRowCount, int iconColumnCount) {

		super(ctx, emotions, listener, emotionHeightDpi, iconRowCount, iconColumnCount);

	}



	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		List<EmojiItem> emotions = getCategory(position).getItems();

		View view = inflater.inflate(R.layout.es, container, false);

		GridView gridView = (GridView) view.findViewById(R.id.sw);

		gridView.setAdapter(new ImageGridAdapter(this.context, emotions));

		// The view is added to the container here and also returned, so the pager uses the view
		// itself as the key for this page.
		container.addView(view);

		return view;

	}


	class ImageGridAdapter extends BaseAdapter {

		private final Context context;

		private final List<EmojiItem> items;


		public ImageGridAdapter(Context context, List<EmojiItem> items) {

			this.context = context;

			// The unmodifiable view keeps the grid from changing the category's list, though later
			// changes to the underlying list still show through.
			this.items = Collections.unmodifiableList(items);
		}

		@Override
		public int getCount() {

			return CollectionUtils.size(items);
		}

		@Override
		public Object getItem(int position) {

			return getEmoji(position);
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageHolder imageHolder;

			// A null convertView means no recycled cell is available, so one is inflated and its
			// ImageView cached in the tag; otherwise the holder is read back from the tag, which
			// relies on every cell having been created by this branch.
			if (convertView == null) {
				imageHolder = new ImageHolder();

				convertView = inflater.inflate(R.layout.c2, parent, false);
				imageHolder.image = (ImageView) convertView.findViewById(R.id.qc);
				convertView.setTag(imageHolder);
			} else {
				imageHolder = (ImageHolder) convertView.getTag();
			}

			EmojiItem emoji = getEmoji(position);

			bindImage(imageHolder.image, emoji);
			// Listeners are bound again on every call because a recycled cell may still carry the
			// previous emoji's listeners.
			bindListeners(convertView, emoji, clickListener);
			return convertView;
		}


		public EmojiItem getEmoji(int position) {

			return items.get(position);
		}


		class ImageHolder {
			public ImageView image;
		}

	}


}
