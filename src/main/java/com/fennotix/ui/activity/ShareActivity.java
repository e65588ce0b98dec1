/*
 * Short-lived share screen: it takes a file path from its intent, hands it to a sharer and
 * finishes itself. An .mp4 path goes straight to the video sharer, whose returned CallbackManager
 * must receive onActivityResult. Any other path is converted on a background TaskExecutor into a
 * file under the export directory, which is then shared. A back press, onStop, an empty path, a
 * null result and a task failure all go through finishIfNeeded, which also shuts the task down.
 */
package com.fennotix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.io.File;

import net.selvarel.EmotionManager;
import net.selvarel.ShareHelper;
import net.selvarel.ShareManager;
import net.selvarel.BaseActivity;
import net.selvarel.FileUtils;
import net.selvarel.TaskExecutor;
import net.selvarel.IntentUtil;
import net.selvarel.ApiCall;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

public class ShareActivity extends BaseActivity {

    private View loadingView;
    /**
     * Set only for video shares; onActivityResult forwards results to it when it is present.
     */
    private CallbackManager mExportRequest;

    private ShareManager shareManager;
    /**
     * Created only on the non-video path. It stays null for videos, and finishIfNeeded then skips
     * the shutdown.
     */
    private TaskExecutor shareTask;

    public ShareActivity(){
        shareManager = ShareManager.getInstance();
    }

    private void setupOverlayWindow() {
        // Called before super.onCreate. Any exception is swallowed, so the activity still starts
        // with its default window attributes.
        try{
            Window window = getWindow();
            WindowManager.LayoutParams wparams = window.getAttributes();
            wparams.type = 1003;
            window.setAttributes(wparams);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }catch (Exception e){}
    }

    /**
     * This runs from onStop, back and failures, so it may be called more than once. The
     * isFinishing guard avoids a repeated finish(), and shutdown on the task is repeated.
     */
    private void finishIfNeeded() {
        if (!isFinishing()) {
            finish();
        }

        if(shareTask != null){
            shareTask.shutdown();
        }
    }

    public static void start(Context context,String path) {
        Intent i = new Intent();
        i.setClass(context,ShareActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("path",path);
        context.startActivity(i);
    }

    private void handleShare(final String path){
        if(TextUtils.isEmpty(path)){
            finishIfNeeded();
            return;
        }

        // The choice rests on the file suffix alone; the file is not opened here.
        if(path.endsWith(".mp4")){
            mExportRequest = shareManager.createSharer().shareVideo(this, path,
                    new ShareManager.ShareCallback(){

                        @Override
                        public void onSuccess(Object data) {

                        }

                        // Reports the failure but leaves this activity open; it still closes
                        // through onStop or back.
                        @Override
                        public void onError(Object data) {
                            ShareHelper.onShareFailed(MainApp.getInstance());
                        }
                    },new ShareDialog(this));
        } else {
            shareTask = new TaskExecutor("share2fb");
            shareTask.executeTask(new ApiCall<File>() {
                private String filePath = path;
                @Override
                public File call() {
                    return exportFile();
                }
                public File exportFile() {
                    File origgif = new File(filePath);
                    // toGifFile may return null or something that is not a file. Either case
                    // leaves outfile null, which ends the activity in onResult.
                    File out = EmotionManager.getInstance().toGifFile(origgif,null);
                    File outfile = null;
                    if (out != null && out.isFile()) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(FileUtils.getExportDir());
                        sb.append(File.separator);
                        sb.append("exp");
                        // The name comes from the converted file's hash. A hash of 12345 gives
                        // exportDir/exp12345.mp4, and a negative hash such as -12345 gives
                        // exp-12345.mp4.
                        sb.append(out.hashCode());
                        sb.append(".mp4");
                        outfile = new File(sb.toString());

                        // A failed copy makes the result null instead of returning the target
                        // path.
                        if (!FileUtils.copyFile(out.getAbsolutePath(), outfile.getAbsolutePath())) {
                            outfile = null;
                        }
                    }
                    return outfile;
                }

                @Override
                public void onResult(File outf) {
                    super.onResult(outf);
                    // If the activity is already finishing, a non-null file is dropped without
                    // sharing; only a null result calls finishIfNeeded.
                    if(outf != null && !isFinishing()){
                        EmotionManager.getInstance().getCommitterInstance();
                        ShareHelper.videoSharer.shareImage(ShareActivity.this,outf.getAbsolutePath());
                    } else if (outf == null) {
                        finishIfNeeded();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    finishIfNeeded();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Video shares register their callbacks in mExportRequest, which must see this result. For
        // other shares it is null and only super handles the result.
        if (mExportRequest != null) {
            mExportRequest.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes. finishIfNeeded then skips finish through
        // isFinishing but still shuts down the task.
        super.onBackPressed();
        finishIfNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setupOverlayWindow();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.an);

        loadingView = findViewById(R.id.lj);

        handleShare(IntentUtil.getStringExtraSafe(getIntent(),"path"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading view and ends the activity as soon as it is no longer visible, so it
        // does not stay in the back stack.
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
        finishIfNeeded();
    }
}
