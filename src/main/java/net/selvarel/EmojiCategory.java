package net.selvarel;

import android.graphics.drawable.Drawable;

import java.util.List;

/**一个emoji范畴。
 * An emoji category, in which emojis are grouped
 */
public abstract interface EmojiCategory {
    /**
     * @return 表情范畴的描述
     */
    public abstract java.lang.String getSummary();

    /**
     * @return 表情标题
     */
    public abstract java.lang.String getTitle();

    /**
     * @return 是否展示
     */
    public abstract boolean isVisible();

    /**
     * @param inWhatLanguage key语言
     * @return 该语言下的标签
     */
    public abstract java.lang.String getLabelFor(java.lang.String inWhatLanguage);

    /**
     * @return 范畴中的表情
     */
    public abstract java.util.List<EmojiItem> getItems();

    /**
     * @return 是否扩展
     */
    public abstract boolean isExpandable();

    /**
     * Load drawable icon through the callback
     */
    public abstract void loadIcon(ImageCallback<Drawable> iconCall);

    /** 键：图片包的文件路径，其它范畴为null */
    public abstract String getKey();

    /** 来源id（图片包id），或null */
    public abstract String getSourceId();

    /** 是否为外部表情包设置页 */
    public abstract boolean isSetting();

    /** 是否为广告页 */
    public abstract boolean isAd();

}
