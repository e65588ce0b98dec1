/*
 * Fragment that shows one folder's image files in a grid, lets the user pick several and adds the
 * picks to EmotionCollection. onViewCreated wires the views and calls loadImages, which shows a
 * progress dialog and runs a task. The task's compute lists the folder and records the files
 * already in the collection; onResult then hides the dialog and builds a SelectableFolderAdapter
 * that greys those files out. setFolder must be called before the view is created, because loading
 * and the adapter both read folder.getUrl().
 */
package net.selvarel;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import emoji.input.freekeyboard.R;

public class FolderImageFragment extends BaseFragment implements SelectableFolderAdapter.OnSelectionChangedListener {
    private View rootView;
    private DownloadItem folder;
    private View emptyView;
    private TextView selectedCountView;
    private GridView gridView;
    private AsyncTaskRunner taskRunner = new AsyncTaskRunner();
    private SelectableFolderAdapter adapter;
    public ProgressDialog progressDialog;

    private void loadImages() {
        // The dialog field is shared with onDestroyView, which dismisses it if the view goes away
        // before the task reports back.
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.jh));
        taskRunner.executeWithMode(new ExpressionTask() {
            // Filled by loadFolderImages and read later in applyImages; as a field of this task
            // object, each load gets its own map, which stays null when the folder yields no
            // files.
            HashMap<String, Boolean> disabledItems;
            @Override
            public Object compute() {
                return loadFolderImages();
            }

            public List<String> loadFolderImages() {
                File dir = new File(folder.getUrl());
                String[] filesArray = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        // endsWith is case-sensitive, so "a.png" passes but "A.PNG" does not.
                        return s.endsWith(".jpg") || s.endsWith(".png") || s.endsWith(".jpeg") || s.endsWith(".gif");
                    }
                });

                // dir.list returns null when the folder is unreadable; that is treated as no images.
                if(filesArray == null) {
                    return null;
                }
                List<String> files = Arrays.asList(filesArray);
                if(CollectionUtils.isEmpty(files)) {
                    return null;
                }

                // images already in the collection are shown as disabled
                disabledItems = new HashMap<>();
                for(int i = 0; i < files.size(); i++) {
                    if(EmotionCollection.exists(DbManager.getInstance().getMainDb(), "file://" + dir + "/" + files.get(i))) {
                        disabledItems.put(files.get(i), true);
                    }
                }

                return files;
            }

            @Override
            public void onStart() {}

            @Override
            public void onResult(Object result) {
                applyImages((List<String>) result);
            }

            public void applyImages(List<String> result) {
                // A result that arrives after the activity is gone or finishing is dropped before
                // it touches the dialog or the views.
                if(activity == null || activity.isFinishing()) {
                    return;
                }

                if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                setupAdapter(result, disabledItems);
            }
        }, 10);
    }

    private void initViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.a89);
        emptyView = rootView.findViewById(R.id.a8_);
        selectedCountView = (TextView) rootView.findViewById(R.id.a8a);

        GlideManager.getInstance().bindScrollListener(gridView);

        selectedCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapter.getSelected().size() == 0) {
                    return;
                }
                EmotionCollection.add(DbManager.getInstance().getMainDb(), adapter.getSelected());
                activity.onBackPressed();
            }
        });
        // Despite its name, this view is the selection panel: hidden at start, and shown by
        // onSelectionChanged only while something is selected.
        emptyView.setVisibility(View.GONE);
    }

    private void setupAdapter(List<String> images, HashMap<String, Boolean> disabledItems) {
        adapter = new SelectableFolderAdapter(appContext, images, R.layout.bc, folder.getUrl());
        adapter.setSelectionListener(this);
        adapter.setDisabledItems(disabledItems);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onSelectionChanged(List<String> selection) {
        if(selection == null) {
            return;
        }

        if(selection.size() == 0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            selectedCountView.setText(String.format(getString(R.string.dp), selection.size()));
        }
    }

    public void setFolder(DownloadItem folder) {
        this.folder = folder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(appContext, R.layout.hh, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(activity != null && !activity.isFinishing()){
            if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlideManager.getInstance().resumeRequests();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(rootView);
        loadImages();
    }

}
