package net.selvarel;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

/**
 * An item that represents an emoji
 */
public interface EmojiItem {
    /**
     * @return the display text for the given language
     */
    public String getDisplayName(String languageCode);

    /** 绑定到view上 */
    public void bindTo(View v);

    /**
     * @return 标签
     */
    public String getLabel();

    /**
     * @return 描述
     */
    public String getDescription();


    /**
     * @return 关键字
     */
    public String getPathKey();

    /**
     * @return id
     */
    public int getCode();

    /**
     * @return the icon uri
     */
    public Uri getUri();

    /**
     * @return the priority
     */
    public int getPriority();

    /**
     * Load drawable icon through the callback
     */
    public void loadDrawable(ImageCallback<Drawable> callback);

    /** 0 emoji, 1 symbol, 2 text, 3 image in a pack */
    public int getItemType();

    /** path of the image inside its pack, or null */
    public String getItemPath();

    /** id recorded with the image's use, or null */
    public String getItemId();
}
