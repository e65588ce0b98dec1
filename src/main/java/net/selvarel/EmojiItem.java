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
    public String getDisplayText(String languageCode);

    /** 绑定到view上 */
    public void bindView(View v);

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
    public String getKey();

    /**
     * @return id
     */
    public int getId();

    /**
     * @return the icon uri
     */
    public Uri getIconUri();

    /**
     * @return the priority
     */
    public int getPriority();

    /**
     * Load drawable icon through the callback
     */
    public void loadIcon(ImageCallback<Drawable> callback);
}
