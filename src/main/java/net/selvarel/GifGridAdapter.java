/*
 * Feeds a three-column RecyclerView grid of GIF URLs, loading each cell with Glide and treating
 * the final position as a fixed logo cell. The category argument decides what a tap does. In
 * category mode, the tap reports the tile's name from GifCategories.categoryNames to the listener.
 * Otherwise downloadGif records the URL in recent history, downloads the file on a worker thread
 * and commits it to the current editor. The mode value only selects which extra send statistic is
 * logged.
 */
package net.selvarel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.widget.CircularProgress;

import java.io.File;
import java.util.Collections;
import java.util.List;

import emoji.input.freekeyboard.R;

public class GifGridAdapter extends RecyclerAdapter {

    /**
     * Read-only view of the caller's list, so the adapter cannot change it. The last element is
     * always drawn as the logo.
     */
    private final List<String> urls;
    private final Context context;
    private GifSelectionListener listener;
    private String category;
    /**
     * Modes 0 and 2 each log their own send statistic in downloadGif. Other values, such as the 1
     * used by search, log only the general statistic.
     */
    private int mode;

    private KeyboardSettings inputType = KeyboardSettings.getInstance();

    public GifGridAdapter(Context context, List<String> urls, GifSelectionListener listener, String category, int mode) {
        this.context = context;
        this.listener = listener;
        this.urls = Collections.unmodifiableList(urls);
        this.category = category;
        this.mode = mode;
    }

    /**
     * Runs on a new thread because Glide's get() blocks until the download completes. Any
     * exception, including a failed download, is printed and ends the thread without committing
     * anything.
     */
    private void downloadGif(final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    RecentGifHistory history = new RecentGifHistory(context);
                    // A URL already in history is removed and then added again, so each send
                    // records it anew; a new URL is simply added.
                    if (history.getRecords().contains(url)) {
                        history.deleteRecord(url);
                        history.addRecord(url);
                    } else {
                        history.addRecord(url);
                    }

                    File gifFileTmp = Glide
                            .with(context)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    // Every ".0" in the cached path becomes ".gif", so a cache file named abc.0
                    // maps to abc.gif in the same folder. The target file is created if it is
                    // absent, and the download is then renamed to that path.
                    String gifFilePath = gifFileTmp.getPath().replaceAll("\\.0", ".gif");
                    final File file = new File(gifFilePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    gifFileTmp.renameTo(file);
                    if(mode == 2) {
                        StatUtil.logModeTwoGifSend(LanguageManager.getInstance().getCurrentSubtype().getLocale());
                    }
                    if(mode == 0) {
                        StatUtil.logModeZeroGifSend(LanguageManager.getInstance().getCurrentSubtype().getLocale());
                    }
                    StatUtil.reportGifSend(LanguageManager.getInstance().getCurrentSubtype().getLocale());
                    // 直接commit path 给第三方输入框
                    EmotionManager.getInstance().commitCustom(LatinIME.getInstance().getCurrentInputEditorInfo().packageName, inputType, file);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.urls);
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public GifViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.c4, viewGroup, false);
        GifViewHolder holder = new GifViewHolder(view);

        // Cell size uses three columns with 2dp of padding at each of the four gaps. If dpToPx(2)
        // gives 4px on a 1080px-wide display, totalPadding is 16, width is (1080 - 16) / 3 = 354,
        // and height is 354 * 0.7 = 247 after truncation.
        int numColumns = 3;
        int paddingPixels = ViewUtil.dpToPx(2.0F);
        int totalPadding = paddingPixels * (numColumns + 1);
        int width = (((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth() - totalPadding) / numColumns;
        int height = (int) (width * 0.7);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
        holder.itemView.setLayoutParams(param);

        return holder;
    }

    /**
     * Cells are recycled, so each branch sets the progress and label visibility it relies on. The
     * last index always shows the logo; other indexes load their own URL with Glide.
     */
    public void bindItem(GifViewHolder holder, final int position) {
        final String url = getItem(position);

        if (!url.equals("file:///android_asset/api_giphy_logo.png") && position != urls.size() - 1) {
            // The spinner is shown before the load starts, and onResourceReady hides it.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .centerCrop()
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(holder.gifImage) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(drawable, animation);
                            // In category mode the label shows "#" plus the name at this position;
                            // position 0, for example, gets "#" and the first categoryNames entry.
                            // The label appears only once the image is ready, because onStart
                            // hides it.
                            if (category.equals(GifCategories.categoryKey)) {
                                holder.hashtagLabel.setVisibility(View.VISIBLE);
                                holder.hashtagLabel.setText("#" + GifCategories.categoryNames.get(position));
                            }
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            holder.hashtagLabel.setVisibility(View.GONE);
                        }
                    });
            // The click listener is set again on every bind, so the captured position and URL
            // match the cell's current item.
            holder.gifImage.setClickable(true);
            holder.gifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category.equals(GifCategories.categoryKey)) {
                        listener.onGifSelected(GifCategories.categoryNames.get(position));
                    } else {
                        downloadGif(url);
                    }
                }
            });
        } else if (position == urls.size() - 1) {
            holder.progressBar.setVisibility(View.GONE);
            holder.hashtagLabel.setVisibility(View.GONE);
            // The logo cell is not clickable and shows no spinner or label.
            holder.gifImage.setClickable(false);
            Glide.with(context).load("file:///android_asset/api_giphy_logo.png")
                    .crossFade()
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.gifImage);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder through onCreateViewHolder.
        bindItem((GifViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * Caches the image, hashtag label and progress views of one inflated grid cell.
     */
    class GifViewHolder extends ClickableViewHolder {
        public ImageView gifImage;
        public TextView hashtagLabel;
        public CircularProgress progressBar;
        public View itemView;

        public GifViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.gifImage = (ImageView) this.itemView.findViewById(R.id.qc);
            this.hashtagLabel = (TextView) this.itemView.findViewById(R.id.qf);
            this.progressBar = (CircularProgress) this.itemView.findViewById(R.id.qe);
        }
    }
}
