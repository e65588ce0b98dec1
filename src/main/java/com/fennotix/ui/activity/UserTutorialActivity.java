/*
 * Runs a two-step tutorial screen that selects one page at a time, shows that page's description
 * text and loops its video. initView builds a StepController and two TutorialPage objects that
 * share one description TextView and one VideoView, registers the controller as each page's click
 * listener, then calls showPage with the restored position. A click on a page title goes through
 * TutorialPage.OnPageClickListener to StepController.onPageClick, and a click on the next button
 * goes to StepController.onClick; both end in showPage. The selected index is saved under
 * "pref_postion" and read back in onCreate before the views are built.
 */
package com.fennotix.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennotix.MainApp;
import com.fennotix.ui.widget.SetupStepIndicatorView;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;

import net.selvarel.BaseActivity;
import net.selvarel.ResourceManager;

public class UserTutorialActivity extends BaseActivity implements View.OnClickListener {
    
   
    private View closeButton;
  
    private StepController stepController;
    /**
     * Page that initView opens on; onCreate fills it from the saved state before initView reads
     * it.
     */
    private int position = 0;

    
    /**
     * Keeps the list of pages and the selected index, and keeps the step indicator and next button
     * in line with the selected page.
     */
    static final class StepController implements View.OnClickListener, TutorialPage.OnPageClickListener {
        /**
         * Starts at 0, which stopCurrentPage and onSaveInstanceState rely on even before any
         * click.
         */
        private int currentIndex;
        private int pageCount;
        private final SetupStepIndicatorView indicator;
        private TextView nextButton;
        private final ArrayList<TutorialPage> pages = new ArrayList();

        public StepController(SetupStepIndicatorView indicator, TextView nextButton) {
            this.indicator = indicator;
            this.nextButton = nextButton;
            this.nextButton.setTypeface(ResourceManager.getInstance().getLocalizedTypeface());
            this.nextButton.setOnClickListener(this);
        }

        /**
         * The bounds check means an index outside the list stops nothing instead of throwing.
         */
        public void stopCurrentPage() {
            if (this.pages != null && this.currentIndex >= 0 && this.currentIndex < this.pages.size()) {
                ((TutorialPage)this.pages.get(this.currentIndex)).stopVideo();
            }
          
        }

        /**
         * Each page is told whether it is the chosen one, so the chosen page takes over the shared
         * description and video while the others stop playback if it is running.
         */
        public void showPage(int index) {
            for (TutorialPage page : this.pages) {
                page.setSelected(page.index == index);
            }
            // With the two pages built in initView, pageCount is 2, so the next button is hidden
            // at index 1 and shown at index 0.
            this.nextButton.setVisibility(index == this.pageCount - 1 ? View.GONE : View.VISIBLE);
            this.currentIndex = index;
            this.indicator.setIndicatorPosition(index, this.pages.size());
        }

        /**
         * pageCount is refreshed here, so all pages must be added before showPage or onClick rely
         * on the last-page check.
         */
        public void addPage(TutorialPage tutorialPage) {
            this.pages.add(tutorialPage);
            this.pageCount = this.pages.size();
        }

        @Override
        public void onPageClick(TutorialPage page, int index) {
            // Clicking the title of the page already shown does nothing, so its video is not
            // restarted.
            if (!page.isSelected()) {
                showPage(index);
            }
        }

        @Override
        public void onClick(View v) {
            // Advances by one page unless already on the last; e.g. currentIndex 0 with pageCount
            // 2 calls showPage(1), which then hides the button.
            if (this.nextButton.getId() == v.getId() && this.currentIndex != this.pageCount - 1) {
                showPage(this.currentIndex + 1);
            }
        }
    }

    /**
     * One tutorial step: its title view acts as the clickable tab, while the description and video
     * views it is given may be shared with other pages.
     */
    public static class TutorialPage {
        private OnPageClickListener clickListener;
        public Context context;
        public int descriptionRes;
        private boolean selected;
        public TextView titleView;
        /**
         * Resolved once from the application's resources when the page is constructed.
         */
        private int unselectedColor = MainApp.getInstance().getResources().getColor(R.color.j7);
        public VideoView videoView;
        public Uri videoUri;
        public TextView descriptionView;
        public int index;

        public static interface OnPageClickListener {
            void onPageClick(TutorialPage tutorialPage, int index);
        }

        public TutorialPage(int index, int descriptionResId, int videoId, TextView titleTextView, TextView descriptionView, VideoView videoView, Context context) {
            this.index = index;
            this.descriptionRes = descriptionResId;
            this.context = context;
            this.titleView = titleTextView;
            this.descriptionView = descriptionView;
            this.videoView = videoView;
            // Builds an android.resource URI of the form package name plus raw resource id, which
            // VideoView can play from the app's own resources.
            videoUri = new Uri.Builder().scheme("android.resource").authority(this.context.getPackageName()).path(Integer.toString(videoId)).build();
            // Once the video is prepared it loops and the view's background is removed.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    TutorialPage.this.videoView.setBackgroundResource(0);
                }
            });
            // Swallow playback errors so no error dialog is shown
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
            this.titleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TutorialPage.this.clickListener != null) {
                        TutorialPage.this.clickListener.onPageClick(TutorialPage.this, TutorialPage.this.index);
                    }
                }
            });
        }

        /**
         * Any exception thrown by stopPlayback is caught and ignored.
         */
        public void stopVideo() {
            if (this.videoView != null) {
                try {
                    this.videoView.stopPlayback();
                } catch (Exception e) {
                }
            }
        }

        public void setListener(OnPageClickListener onPageClickListener) {
            this.clickListener = onPageClickListener;
        }

        /**
         * Selected titles get white text, unselected ones the resource color; only a selected page
         * loads its description and starts its video.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            this.titleView.setSelected(selected);
            // -1 is the color int 0xFFFFFFFF, opaque white, used when selected.
            int i = -1;
            if (selected) {
                this.titleView.setTextColor(-1);
            }
            TextView textView = this.titleView;
            if (!selected) {
                i = this.unselectedColor;
            }
            textView.setTextColor(i);
            if (selected) {
                this.descriptionView.setText(this.descriptionRes);
                if (this.videoView.isPlaying()) {
                    this.videoView.stopPlayback();
                }
                // The URI is set again on each selection, so the video plays from its start.
                this.videoView.setVideoURI(this.videoUri);
                this.videoView.start();
            } else if (this.videoView.isPlaying()) {
                this.videoView.stopPlayback();
            }
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

   

    /**
     * Pages have their own title views but share descriptionTextView and videoView, so whichever
     * page is selected writes into them.
     */
    private void initView() {
     
        setContentView(R.layout.ar);
     
        ((TextView) findViewById(R.id.hn)).setText(R.string.j8);

        this.closeButton = findViewById(R.id.hl);
        this.closeButton.setOnClickListener(this);

        
        this.stepController = new StepController((SetupStepIndicatorView) findViewById(R.id.lw), (TextView) findViewById(R.id.lz));

       
        TextView pageOneDescTextView = (TextView) findViewById(R.id.lt);
        TextView pageTwoDescTextView = (TextView) findViewById(R.id.lu);
        TextView pageThreeDescTextView = (TextView) findViewById(R.id.lv);
        TextView descriptionTextView = (TextView) findViewById(R.id.ly);
        descriptionTextView.setTypeface(ResourceManager.getInstance().getLocalizedTypeface());
        VideoView videoView = (VideoView) findViewById(R.id.m0);
        // Places the video surface above the window so it is not hidden behind the activity's
        // views.
        videoView.setZOrderOnTop(true);

        final TutorialPage pageOne = new TutorialPage(0, R.string.kc, R.raw.d, pageOneDescTextView, descriptionTextView, videoView, this);
        pageOne.setListener(this.stepController);
         this.stepController.addPage(pageOne);
        
        TutorialPage pageTwo = new TutorialPage(1, R.string.kd,  R.raw.e, pageThreeDescTextView, descriptionTextView, videoView, this);
        pageTwo.setListener(this.stepController);
        this.stepController.addPage(pageTwo);
       
        this.stepController.showPage(position);
    }

    @Override
    public void onBackPressed() {
        // The video is stopped after finish(), and only if initView has created the controller.
        super.onBackPressed();
        finish();
        if (this.stepController != null) {
            this.stepController.stopCurrentPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button follows the same path as the back key.
            case R.id.hl:
                onBackPressed();
                return;
       
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before initView, so showPage opens on the saved page.
        if (savedInstanceState != null) {
            this.position = savedInstanceState.getInt("pref_postion", this.position);
        }
        // PixelFormat.TRANSLUCENT, needed for the video surface
        getWindow().setFormat(-3);
        initView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.position = savedInstanceState.getInt("pref_postion", this.position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Needs stepController, which exists once onCreate has run initView.
            outState.putInt("pref_postion", this.stepController.currentIndex);
        }
        super.onSaveInstanceState(outState);
    }
}
