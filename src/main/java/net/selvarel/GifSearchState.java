/*
 * Fragment that shows GIF search results for a query handed over statically through
 * setPendingQuery before its view is created. initViews takes and clears that query, shows it as a
 * hashtag and installs an empty grid. When a query exists, it sends a search through
 * GiphyServiceApi, and a successful reply replaces the grid adapter with the result URLs plus the
 * logo cell. onThemeChanged recolours the same views from the current skin. The back and close
 * controls both report onClose to the listener stored by init.
 */
package net.selvarel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.MainApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import emoji.input.freekeyboard.R;

public class GifSearchState extends GifBaseFragment {

	static final Logger LOG = LoggerFactory.getLogger("GifSearchFragment");

	private RecyclerView gifRecycler;
	private LinearLayout backLayout;
	private RelativeLayout loadingLayout;
	/**
	 * Static, so it carries over between fragment instances. It is read and cleared once per view
	 * creation, so only one view shows each query.
	 */
	private static String pendingQuery;
    private RelativeLayout rootLayout;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private ViewGroup rootView;
    private ImageView closeButton;
    private TextView queryText;
    private RelativeLayout contentLayout;

    public static String getPendingQuery() {
		return pendingQuery;
	}

    private int getTextColorFrom(SkinPackage skinPackage){
        return skinPackage.keyboardKeyTextColor;
    }

	@Override
	protected void onThemeChanged(SkinPackage skinPackage) {
        Resources res = MainApp.getInstance().getResources();
        Map<Integer,Integer> colorMap = SkinManager.getColorMapForSkin(skinPackage);
        Map<Integer,Integer> drawableMap = SkinManager.getDrawableMapForSkin(skinPackage);

        boolean whiteBck = SkinManager.isWhiteBackground(skinPackage);
        // A skin with keyboardKeyBk set is treated like a white-background skin: both take the
        // root colour from menuBarBkColor instead of the mapped c7 colour.
        boolean firstSkin = skinPackage.keyboardKeyBk != null;

        int mDrawable = SkinManager.resolveColorRes(drawableMap,R.drawable.wu);
        int textColor = getTextColorFrom(skinPackage);
        int keyboardBackgroundColor = 0;
        if(whiteBck || firstSkin) {
            keyboardBackgroundColor = skinPackage.menuBarBkColor;
        } else {
            keyboardBackgroundColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.c7));
        }
        Drawable mDrawableCLose = null;
        // Dark grey skins get the close icon as a plain bitmap. Other skins pass the key text
        // colour to loadBitmapDrawable along with the icon.
        if(SkinManager.isDarkGreyTheme(skinPackage)){
            Bitmap bt = BitmapFactory.decodeResource(res, R.drawable.alw);
            mDrawableCLose = new BitmapDrawable(res,bt);
        }else{
            mDrawableCLose = ResourceManager.getInstance().loadBitmapDrawable(R.drawable.alw, skinPackage.keyboardKeyTextColor);
        }

		// A mask colour of zero counts as unset and falls back to the mapped cq colour.
		int backgroundColor = skinPackage.keyboardSettingPanelMaskColor != 0 ? skinPackage.keyboardSettingPanelMaskColor : res.getColor(SkinManager.mapColorRes(colorMap, R.color.cq));
        rootLayout.setBackgroundColor(keyboardBackgroundColor);
        queryText.setTextColor(textColor);
        headerLayout.setBackgroundResource(mDrawable);
        closeButton.setBackgroundDrawable(mDrawableCLose);

        contentLayout.setBackgroundColor(backgroundColor);
        titleText.setTextColor(textColor);
    }

	public static void setPendingQuery(String query) {
		pendingQuery = query;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.info("onCreateView");
		rootView = (ViewGroup) inflater.inflate(R.layout.eo, container, false);
		addAttachListener(rootView);
        initViews(rootView);
        // Applied after initViews, so the views that onThemeChanged colours are already assigned.
        setTheme(SkinManager.getInstance().getCurrentSkin());

        return rootView;
    }

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.info("onDestroyView");
    }

    private void initViews(ViewGroup view) {
		headerLayout = (RelativeLayout)view.findViewById(R.id.a0t);
        backLayout = (LinearLayout) view.findViewById(R.id.a0u);
        closeButton = (ImageView) view.findViewById(R.id.a0v);
		rootLayout = (RelativeLayout)view.findViewById(R.id.a0s);
		contentLayout = (RelativeLayout)view.findViewById(R.id.qz);
        gifRecycler = (RecyclerView) view.findViewById(R.id.r0);
        // Three columns, matching the cell width that GifGridAdapter computes.
        gifRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        loadingLayout = (RelativeLayout) view.findViewById(R.id.a0x);
        titleText = (TextView) view.findViewById(R.id.a0y);
        loadingLayout.setVisibility(View.VISIBLE);
		// Reading and then clearing the pending query means a later view creation with no new
		// query shows an empty grid and sends no request.
		String query = pendingQuery;
		pendingQuery = null;
		queryText = (TextView) view.findViewById(R.id.a0w);
		queryText.setText(query != null ? "#" + query : "");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        // An empty adapter goes in first, so the grid has an adapter while the request runs or
        // when there is no query.
        gifRecycler.setAdapter(new GifGridAdapter(context, new ArrayList<String>(), listener, GifCategories.gifSearchKey, 1));
        // Without a query, no request is made and the loading indicator is hidden at once.
        if (query == null) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        RequestParams params = new RequestParams(query, "3o85xI99AHjMmiS27m");
        GiphyServiceApi.getInstance().enqueue(params, new GiphyServiceApi.ResponseListener<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data, Map<String, List<String>> headers) {
                // A null reply or a null data list changes nothing, so the loading layout stays
                // visible. Entries that are not GifSearchItem are skipped.
                if (data != null && data.getData() != null) {
                    List<String> urls = new ArrayList();
                    for (Object res : data.getData()) {
                        if (res instanceof GifSearchItem) {
                            GifSearchItem item = (GifSearchItem) res;
                            urls.add(item.getImages().getGifImage().getUrl());
                        }
                    }
                    // The logo goes last because the adapter draws the final position as the logo
                    // cell. Two results, for example, give a list of three with the logo at index
                    // 2.
                    urls.add("file:///android_asset/api_giphy_logo.png");
                    loadingLayout.setVisibility(View.GONE);
                    // A new adapter replaces the old one rather than updating it, because the
                    // adapter holds a read-only list.
                    gifRecycler.setAdapter(new GifGridAdapter(context, urls, listener, GifCategories.gifSearchKey, 1));
                }
            }
        });
	}
}
