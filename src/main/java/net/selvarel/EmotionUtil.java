/*
 * Builds the emoji keyboard's content model: each load*TypeInfo method returns an EmotionTypeInfo
 * (type 0 emoji, 1 symbol, 2 combined text, 3 image packs) whose categories hold EmojiItem objects
 * made by the create*Item factories. Items draw themselves into views through bindTo, which goes
 * either to setViewDrawable or to an image loader. Image-pack items read their pictures lazily
 * through a shared three-entry LRU cache keyed by pack file path. Usage is recorded in the main
 * database by onEmojiUsed, onImageUsed and recordCollectionUsed, and the history categories query
 * that data again each time their items are requested. init fills the static emoji, symbol and
 * combine fields, while getEmojiCodes keeps its own lazily rebuilt array that onEmojiUsed can
 * reset.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmotionUtil {
    /**
     * Wraps a resource drawable and keeps its resource id, so getDrawableResId can later recover
     * which resource an icon came from; any other Drawable yields 0 there.
     */
    public static class ResIdDrawable extends DrawableWrapper {
        final int resId;

        public ResIdDrawable(int resId) {
            // The resource is resolved through the application singleton, so MainApp must be
            // available before any ResIdDrawable is built.
            super(MainApp.getInstance().getResources().getDrawable(resId));
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    static final Logger logger = LoggerFactory.getLogger("EmotionUtil");
    /**
     * Bound to the main looper; handed to ErrorReporter.send when a recorded use count comes back
     * as 1.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled by init, and emojiTypeInfo also by initEmojiTypeInfo; of these, only emojiTypeInfo
     * has a getter in this class.
     */
    static EmotionTypeInfo symbolTypeInfo;
    static EmotionTypeInfo emojiTypeInfo;
    static EmotionTypeInfo combineTypeInfo;
    /**
     * Built lazily by getEmojiCodes and set back to null by onEmojiUsed when a use count comes
     * back as 1, which forces the next call to rebuild it.
     */
    static int[] emojiCodes;

    /**
     * Holds at most three opened packs keyed by file path, and create supplies the pack for a path
     * not yet held, so a pack pushed out by other paths is reopened from disk on its next lookup.
     */
    static final SizedLruCache<String, ImagePack> imageCache = new SizedLruCache<String, ImagePack>(3) {
        @Override
        protected ImagePack create(String s) {
            // Any Throwable raised while opening the file, errors included, makes create return
            // null, so every caller of imageCache.get must handle a null pack.
            try {
                return new ImagePack(3, "0", new File(s));
            } catch (Throwable ex) {
                // an unreadable pack is treated as missing
            }
            return null;
        }
    };

    /**
     * Returned as a plain Drawable but still a ResIdDrawable, which is what getDrawableResId
     * checks for.
     */
    public static Drawable createResDrawable(int resId) {
        return new ResIdDrawable(resId);
    }

    static void setViewDrawable(final View view, Drawable drawable) {
        // An ImageView gets the drawable as its image content; every other view gets it as its
        // background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Opens the pack at filePath through imageCache and turns each of its entries into a type-3
     * item; returns null when the pack cannot be opened, which loadImageTypeInfo treats as
     * skipping that package.
     */
    static EmojiCategory createImageType(final String filePath, final String sourceId) {
        final ImagePack imagePack = imageCache.get(filePath);
        if (imagePack == null) {
            return null;
        }

        // The item list is built once here, so the category's getItems returns this same list,
        // fixed to the entries the pack had at this moment.
        final List<EmojiItem> emojis = new ArrayList<EmojiItem>();
        for (final ImagePack.PackEntry entry : imagePack.entries) {
            emojis.add(new EmotionItemBase() {
                // Computed once per item: the normalised pack path is rendered by
                // PathUtils.toUriString with the FILE and ZIP schemes, and the entry path is
                // appended after '#'.
                Uri uri = Uri.parse(PathUtils.toUriString(PathUtils.normalize(filePath),
                        PathUtils.Scheme.FILE, PathUtils.Scheme.ZIP) + "#" + entry.itemPath);

                @Override
                public int getCode() {
                    return 0;
                }

                @Override
                public String getDisplayName(String lang) {
                    // The entry's nameKey is looked up for the requested language, with an empty
                    // string as the fallback.
                    return NameLookup.lookupName(entry.nameKey, lang, "");
                }

                @Override
                public int getItemType() {
                    return 3;
                }

                @Override
                public Uri getUri() {
                    return uri;
                }

                @Override
                public String getPathKey() {
                    return null;
                }

                @Override
                public void bindTo(final View view) {
                    // In the shown code loadDrawable calls back before returning, or not at all if
                    // the pack is unavailable, in which case the view keeps whatever drawable it
                    // had.
                    loadDrawable(new ImageCallback<Drawable>() {
                        @Override
                        public void onResult(Drawable drawable) {
                            setViewDrawable(view, drawable);
                        }
                    });
                }

                @Override
                public void loadDrawable(ImageCallback<Drawable> callback) {
                    if (null != callback) {
                        // The pack is fetched from the cache again on each call rather than
                        // captured, since the cache may have dropped and reopened it after the
                        // category was made; a null pack means the callback is never called.
                        ImagePack imagePack = imageCache.get(filePath);
                        if (imagePack != null) {
                            callback.onResult(imagePack.getDrawable(entry.itemPath));
                        }
                    }
                }

                @Override
                public String getItemPath() {
                    return entry.itemPath;
                }
            });
        }

        // The preview bitmap is read once here and shared by all loadIcon calls; a null preview
        // makes loadIcon return without calling back.
        final Bitmap image = imagePack.getPreview();
        return new EmotionCategoryItem() {

            @Override
            public String getLabelFor(String lang) {
                return "";
            }

            @Override
            public List<EmojiItem> getItems() {
                return emojis;
            }

            @Override
            public void loadIcon(ImageCallback<Drawable> callback) {
                if (null == callback || null == image) {
                    return;
                }

                callback.onResult(new BitmapDrawable(image));
            }

            @Override
            public String getSourceId() {
                return sourceId;
            }

            @Override
            public String getKey() {
                // The pack file path doubles as the category key, the same string used as the
                // imageCache key.
                return filePath;
            }
        };
    }

    /**
     * Makes a type-0 item for an emoji code with resId as its bundled drawable; callers in this
     * class pass the value stored in EmojiData.codeFlags for that code.
     */
    public static EmojiItem createEmojiItem(final int code, final int resId) {
        return new EmotionItemBase() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getDisplayName(String lang) {
                return "";
            }

            @Override
            public int getItemType() {
                return 0;
            }

            @Override
            public Uri getUri() {
                return null;
            }

            @Override
            public String getPathKey() {
                // The path key is the code's string form from ExpressionCodes.
                return ExpressionCodes.codeToString(code);
            }

            @Override
            public void bindTo(View view) {
                // An external URL from EmotionManager takes precedence and is loaded into the view
                // with Glide; a null or empty URL falls back to the bundled resource.
                String url = EmotionManager.getInstance().getExternalEmojiUrl(code, resId);
                if (StringUtils2.isEmpty(url)) {
                    setViewDrawable(view, MainApp.getInstance().getResources().getDrawable(resId));
                } else {
                    GlideImageLoader.getInstance(MainApp.getInstance()).loadBitmap(url, view);
                }
            }

            @Override
            public void loadDrawable(ImageCallback<Drawable> callback) {
                if (null == callback) {
                    return;
                }
                // Unlike bindTo, this always delivers the bundled resource and ignores any
                // external URL.
                callback.onResult(MainApp.getInstance().getResources().getDrawable(resId));
            }
        };
    }

    /**
     * Makes a type-1 item that carries only text; bindTo and loadDrawable do nothing, so showing
     * it is left to whoever reads getPathKey.
     */
    public static EmojiItem createStaticItem(final String text) {
        return new EmotionItemBase() {
            @Override
            public int getCode() {
                return 0;
            }

            @Override
            public String getDisplayName(String lang) {
                return "";
            }

            @Override
            public int getItemType() {
                return 1;
            }

            @Override
            public Uri getUri() {
                return null;
            }

            @Override
            public String getPathKey() {
                return text;
            }

            @Override
            public void bindTo(View view) {
            }

            @Override
            public void loadDrawable(ImageCallback<Drawable> callback) {
            }
        };
    }

    /**
     * Same shape as createStaticItem but typed 2, which is how the combined text items from
     * loadCombineTypeInfo differ from symbols.
     */
    public static EmojiItem createTextItem(final String text) {
        return new EmotionItemBase() {
            @Override
            public int getCode() {
                return 0;
            }

            @Override
            public String getDisplayName(String lang) {
                return "";
            }

            @Override
            public int getItemType() {
                return 2;
            }

            @Override
            public Uri getUri() {
                return null;
            }

            @Override
            public String getPathKey() {
                return text;
            }

            @Override
            public void bindTo(View view) {
            }

            @Override
            public void loadDrawable(ImageCallback<Drawable> callback) {
            }
        };
    }

    /**
     * Returns 0 for any drawable not built as a ResIdDrawable, including null.
     */
    public static int getDrawableResId(Drawable drawable) {
        if (drawable instanceof ResIdDrawable) {
            return ((ResIdDrawable) drawable).getResId();
        }

        return 0;
    }

    /**
     * Rebuilds only the emoji type info, which re-reads the gray-external and ad-blocked flags
     * checked in loadEmojiTypeInfo.
     */
    public static void initEmojiTypeInfo() {
        EmotionUtil.emojiTypeInfo = loadEmojiTypeInfo();
    }

    public static EmotionTypeInfo getEmojiTypeInfo() {
        return emojiTypeInfo;
    }

    /**
     * Pairs symbols[i] with titleIds[i], so both arrays must keep the same length and order; the
     * elapsed time is logged in finally even if building throws.
     */
    public static EmotionTypeInfo loadSymbolTypeInfo() {
        long time = System.currentTimeMillis();
        try {
            String[][] symbols = {
                    SymbolResources.arrowSymbols,
                    SymbolResources.mathSymbols,
                    SymbolResources.punctuationSymbols,
                    SymbolResources.currencySymbols,
                    SymbolResources.shapeSymbols,
                    SymbolResources.bracketSymbols,
                    SymbolResources.otherSymbols,
            };
            int[] titleIds = {
                    R.string.rl,
                    R.string.rm,
                    R.string.rp,
                    R.string.ro,
                    R.string.rj,
                    R.string.rn,
                    R.string.rk,
            };

            List<EmojiCategory> categories = new ArrayList<>();
            for (int i = 0; i < symbols.length; i++) {
                final String[] eachSymbols = symbols[i];
                final int titleId = titleIds[i];
                final List<EmojiItem> items = new ArrayList<EmojiItem>(eachSymbols.length);
                for (String each : eachSymbols) {
                    // Each symbol string becomes a static item whose path key is the string
                    // itself.
                    items.add(createStaticItem(each));
                }

                categories.add(new EmotionCategoryItem() {
                    @Override
                    public String getLabelFor(String lang) {
                        // The label is resolved on each call from the app's resources; the lang
                        // argument is not used.
                        return MainApp.getInstance().getString(titleId);
                    }

                    @Override
                    public List<EmojiItem> getItems() {
                        return items;
                    }

                    @Override
                    public void loadIcon(ImageCallback<Drawable> callback) {
                        if (null != callback) {
                            // All symbol categories share one icon.
                            callback.onResult(EmotionUtil.createResDrawable(R.drawable.a1r));
                        }
                    }
                });
            }

            return new EmotionTypeInfo() {
                @Override
                public int getType() {
                    return 1;
                }

                @Override
                public List<EmojiCategory> getCategories() {
                    return categories;
                }
            };
        } finally {
            logger.info("loadEmotionTypeInfoSymbol used:" + (System.currentTimeMillis() - time) + "ms");
        }
    }

    public static int getCodeFlag(int code) {
        // A stored value of 0 marks the code as disabled, as isCodeEnabled shows; elsewhere in
        // this class the same value is passed on as a resource id.
        return EmojiData.codeFlags.get(code);
    }

    /**
     * Caps how many history rows the recent-emoji and recent-image categories load.
     */
    public static int pageSize = 28;

    // Below API 19 only codes with a known category are kept.
    private static Integer[] filterSupportedCodes(Integer[] codes) {
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            // Codes pass unchanged on API 19 and above, and also when SDK_INT reads as 0 or less;
            // only levels 1 to 18 reach the filter.
            if (sdkInt >= 19 || sdkInt <= 0) {
                return codes;
            }
        } catch (Exception ex) {
            // falls through to the filtering below
        } catch (Throwable ex) {
            // A Throwable that is not an Exception returns the codes unfiltered, while an
            // Exception falls through to the filter.
            return codes;
        }
        // Keeps only codes that getEmojiCategory maps to a positive value, in their original
        // order; for codes with categories 2, 0 and 5, the first and third are kept.
        List<Integer> presentCodes = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            if (getEmojiCategory(codes[i]) > 0) {
                presentCodes.add(codes[i]);
            }
        }

        codes = presentCodes.toArray(new Integer[presentCodes.size()]);
        return codes;
    }

    /**
     * Builds the emoji categories: index 0 is a recent-use category, followed by one category per
     * code list paired by index with titleIds and imgIds, after which optional setting and ad
     * entries may be inserted.
     */
    public static EmotionTypeInfo loadEmojiTypeInfo() {
        long time = System.currentTimeMillis();
        try {
            // Each code list is filtered for the running API level before items are made, so
            // devices below API 19 may get shorter categories.
            final Integer[][] kaomojis = {
                    filterSupportedCodes(EmojiData.primaryCodes),
                    filterSupportedCodes(EmojiData.secondaryCodes),
                    filterSupportedCodes(EmojiData.tertiaryCodes),
                    filterSupportedCodes(EmojiData.quaternaryCodes),
                    filterSupportedCodes(EmojiData.quinaryCodes)
            };
            int[] titleIds = {
                    R.string.k5,
                    R.string.k3,
                    R.string.js,
                    R.string.k6,
                    R.string.lx
            };

            int[] imgIds = {
                    R.drawable.a1l,
                    R.drawable.a1j,
                    R.drawable.a1h,
                    R.drawable.a1n,
                    R.drawable.a1p
            };

            final List<EmojiCategory> categories = new ArrayList<>();
            // This recent category reads history from the main database on every getItems call, so
            // it reflects uses recorded after the type info was built.
            categories.add(new EmotionCategoryItem() {
                @Override
                public String getLabelFor(String lang) {
                    return "";
                }

                @Override
                public List<EmojiItem> getItems() {
                    List<EmotionEmojiHistory> histories = EmotionEmojiHistory.loadAll(DbManager.getInstance().getMainDb(), pageSize);
                    List<EmojiItem> items = new ArrayList<EmojiItem>(CollectionUtils.size(histories));
                    if (histories != null) {
                        for (EmotionEmojiHistory item : histories) {
                            if (item != null) {
                                // History codes whose flag is 0 are skipped, so a code disabled
                                // since it was used does not reappear; the flag is then passed as
                                // the item's resource id.
                                int codeFlag = EmojiData.codeFlags.get((int) item.getCode());
                                if (codeFlag == 0) {
                                    continue;
                                }
                                EmojiItem emojiItem = createEmojiItem((int) item.getCode(), EmojiData.codeFlags.get((int) item.getCode()));
                                items.add(emojiItem);
                            }
                        }
                    }
                    return items;
                }

                @Override
                public void loadIcon(ImageCallback<Drawable> callback) {
                    if (null != callback) {
                        callback.onResult(EmotionUtil.createResDrawable(R.drawable.a1b));
                    }
                }
            });

            // Loops over titleIds.length, so kaomojis and imgIds need at least as many entries.
            for (int i = 0; i < titleIds.length; i++) {
                // Items for the fixed categories are built once here and the same list is returned
                // each time.
                final List<EmojiItem> items = new ArrayList<EmojiItem>(kaomojis[i].length);
                for (int kaomoji : kaomojis[i]) {
                    items.add(createEmojiItem(kaomoji, EmojiData.codeFlags.get(kaomoji)));
                }
                final int titleId = titleIds[i];
                final int imgId = imgIds[i];

                categories.add(new EmotionCategoryItem() {
                    @Override
                    public String getLabelFor(String lang) {
                        return MainApp.getInstance().getString(titleId);
                    }

                    @Override
                    public List<EmojiItem> getItems() {
                        return items;
                    }

                    @Override
                    public void loadIcon(ImageCallback<Drawable> callback) {
                        if (null != callback) {
                            callback.onResult(EmotionUtil.createResDrawable(imgId));
                        }
                    }
                });
            }

            if (EmotionManager.getInstance().isGrayExternalEmotion()) {
                // Inserted at index 2 once the loop is done, so it sits between the first fixed
                // category and the rest; it is a setting entry with no items.
                categories.add(2, new EmotionCategoryItem() {
                    @Override
                    public boolean isAd() {
                        return false;
                    }

                    @Override
                    public boolean isSetting() {
                        return true;
                    }

                    @Override
                    public String getLabelFor(String lang) {
                        return MainApp.getInstance().getString(R.string.lx);
                    }

                    @Override
                    public List<EmojiItem> getItems() {
                        return new ArrayList<>();
                    }

                    @Override
                    public void loadIcon(ImageCallback<Drawable> callback) {
                        if (null != callback) {
                            callback.onResult(EmotionUtil.createResDrawable(R.drawable.a1f));
                        }
                    }
                });
            }

            if (AdManager3.isAdBlocked()) {
                // Inserted at index 3 after any setting entry: with both flags the order is
                // recent, first fixed, setting, ad, then the other fixed categories; with only
                // this flag it follows the second fixed category.
                categories.add(3, new EmotionCategoryItem() {
                    @Override
                    public boolean isAd() {
                        return true;
                    }

                    @Override
                    public String getLabelFor(String lang) {
                        return MainApp.getInstance().getString(R.string.lx);
                    }

                    @Override
                    public List<EmojiItem> getItems() {
                        return new ArrayList<>();
                    }

                    @Override
                    public void loadIcon(ImageCallback<Drawable> callback) {
                        if (null != callback) {
                            callback.onResult(EmotionUtil.createResDrawable(R.drawable.a1d));
                        }
                    }
                });
            }

            return new EmotionTypeInfo() {
                @Override
                public int getType() {
                    return 0;
                }

                @Override
                public List<EmojiCategory> getCategories() {
                    return categories;
                }
            };
        } finally {
            logger.info("loadEmotionTypeInfoEmoji used:" + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * Builds four text-item categories from EmotionResources, pairing emotionTypes[i] with
     * imgIds[i] for the icon; all four share one label string.
     */
    public static EmotionTypeInfo loadCombineTypeInfo() {
        long time = System.currentTimeMillis();
        try {
            EmotionResources.EmotionType[] emotionTypes = {
                    EmotionResources.EmotionType.HEART,
                    EmotionResources.EmotionType.HAPPY_FACE,
                    EmotionResources.EmotionType.LEISURE,
                    EmotionResources.EmotionType.BLESSING,
            };

            int[] imgIds = {
                    R.drawable.a18,
                    R.drawable.a16,
                    R.drawable.a1_,
                    R.drawable.a14
            };

            final List<EmojiCategory> categories = new ArrayList<>();

            for (int i = 0; i < emotionTypes.length; i++) {
                EmotionResources.EmotionType emotionType = emotionTypes[i];
                final int imgId = imgIds[i];
                List<String> keys = EmotionResources.getEmojis(emotionType);
                final List<EmojiItem> items = new ArrayList<EmojiItem>(CollectionUtils.size(keys));
                // Each string becomes a type-2 text item whose path key is the string itself.
                for (final String each : keys) {
                    items.add(EmotionUtil.createTextItem(each));
                }

                categories.add(new EmotionCategoryItem() {
                    @Override
                    public String getLabelFor(String lang) {
                        return MainApp.getInstance().getString(R.string.lw);
                    }

                    @Override
                    public List<EmojiItem> getItems() {
                        return items;
                    }

                    @Override
                    public void loadIcon(ImageCallback<Drawable> callback) {
                        if (null != callback) {
                            callback.onResult(EmotionUtil.createResDrawable(imgId));
                        }
                    }
                });
            }

            return new EmotionTypeInfo() {
                @Override
                public int getType() {
                    return 2;
                }

                @Override
                public List<EmojiCategory> getCategories() {
                    return categories;
                }
            };
        } finally {
            logger.info("loadEmotionTypeInfoCombine used:" + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * Copies collected expressions from the legacy express table into EmotionCollection in the
     * main database, then drops that table and runs EmotionDbMigrator on the legacy database; any
     * Exception is logged and ends the upgrade.
     */
    public static void upgradeEmotionCollectionDb() {
        try {
            logger.debug("upgradeEmotionCollectionDb");
            Database expressDb = DbManager.getInstance().getExpressionDb();
            if (expressDb == null) {
                return;
            }
            List<ExpressionItem> expressions = ExpressionItem.loadAll(expressDb);
            // ExpressionItem.loadAll returns null only when the table is missing, so this also
            // stops once an earlier run has dropped it.
            if (expressions == null) {
                return;
            }
            List<String> uris = new ArrayList<>();
            for (ExpressionItem item : expressions) {
                // Rows of TYPE_ADD are left out, and so are null rows.
                if (item != null && item.getType() != ExpressionItem.TYPE_ADD) {
                    uris.add(item.getPath());
                }
            }
            // loadAll orders by ADD_TIME, and the reversal hands the paths to
            // EmotionCollection.add in the opposite order.
            Collections.reverse(uris);
            // The legacy table is dropped only if there was nothing to copy or the add returned 1;
            // any other result keeps it, so a later call reads the same rows again.
            if (uris.size() <= 0 || EmotionCollection.add(DbManager.getInstance().getMainDb(), uris) == 1) {
                ExpressionItem.drop(expressDb);
                EmotionDbMigrator.migrate(expressDb);
            }
        } catch (Exception ex) {
            logger.warn("upgradeEmotionCollectionDb: ", ex);
        }
    }

    /**
     * Null URIs are ignored; otherwise the URI's string form is what EmotionCollection.use
     * records.
     */
    public static void recordCollectionUsed(Uri uri) {
        if (uri == null) {
            return;
        }
        EmotionCollection.use(DbManager.getInstance().getMainDb(), uri.toString());
    }

    /**
     * The returned info does all its work inside getCategories on each call, so the time logged
     * here covers only creating the object, not reading packages.
     */
    public static EmotionTypeInfo loadImageTypeInfo() {
        long time = System.currentTimeMillis();
        try {
            return new EmotionTypeInfo() {
                List<EmojiCategory> categories = null;

                @Override
                public int getType() {
                    return 3;
                }

                @Override
                public List<EmojiCategory> getCategories() {
                    // A new list replaces the field on every call, so each result reflects the
                    // packages present at that moment.
                    categories = new ArrayList<>();
                    List<EmotionPackageRecord> pkgs = EmotionManager.getInstance().getEmotionPackages();
                    // Packages are narrowed to those with a local path and sorted by download time
                    // before any is opened.
                    pkgs = SkinPackageRecordBase.filterWithLocalPath(pkgs);
                    pkgs = EmotionManager.getInstance().sortByDownloadTime(pkgs);
                    List<EmojiCategory> packageCategories = new ArrayList<EmojiCategory>();
                    if (CollectionUtils.size(pkgs) > 0) {
                        for (EmotionPackageRecord pkg : pkgs) {
                            // A failure while opening one package is logged and skipped so the
                            // rest still load; an unreadable pack instead yields null from
                            // createImageType and is left out.
                            try {
                                EmojiCategory category = createImageType(pkg.getLocalPath(), pkg.getId());
                                if (category != null) {
                                    packageCategories.add(category);
                                }
                            } catch (Exception ex) {
                                logger.warn("loadEmotionTypeInfoImage: ", ex);
                            }
                        }
                    }
                    categories.addAll(packageCategories);
                    // The recent-images category is offered only when at least one package
                    // category exists, and it is placed first.
                    if (categories.size() > 0) {
                        categories.add(0, new EmotionCategoryItem() {
                            @Override
                            public String getSourceId() {
                                return super.getSourceId();
                            }

                            @Override
                            public String getLabelFor(String lang) {
                                return "";
                            }

                            @Override
                            public List<EmojiItem> getItems() {
                                // Queried from the main database on every getItems call, limited
                                // to pageSize rows.
                                List<EmotionImageHistory> histories = EmotionImageHistory.loadAll(DbManager.getInstance().getMainDb(), pageSize);
                                List<EmojiItem> items = new ArrayList<EmojiItem>(CollectionUtils.size(histories));
                                if (histories != null) {
                                    for (final EmotionImageHistory item : histories) {
                                        if (item != null) {
                                            createImageType(item.getLocalPath(), Long.toString(item.getId()));
                                            // History rows whose pack file no longer exists are
                                            // skipped.
                                            File file = new File(item.getLocalPath());
                                            if (!file.exists())
                                                continue;
                                            EmojiItem emojiItem = new EmotionItemBase() {
                                                // Built the same way as in createImageType, so a
                                                // recent item and the pack entry it came from yield
                                                // the same URI.
                                                Uri uri = Uri.parse(PathUtils.toUriString(
                                                        PathUtils.normalize(item.getLocalPath()),
                                                        PathUtils.Scheme.FILE,
                                                        PathUtils.Scheme.ZIP) + "#" + item.getItemPath());

                                                @Override
                                                public int getCode() {
                                                    return 0;
                                                }

                                                @Override
                                                public String getDisplayName(String lang) {
                                                    return item.getName();
                                                }

                                                @Override
                                                public int getItemType() {
                                                    return 3;
                                                }

                                                @Override
                                                public Uri getUri() {
                                                    return uri;
                                                }

                                                @Override
                                                public String getPathKey() {
                                                    return null;
                                                }

                                                @Override
                                                public void bindTo(final View view) {
                                                    loadDrawable(new ImageCallback<Drawable>() {
                                                        @Override
                                                        public void onResult(Drawable drawable) {
                                                            setViewDrawable(view, drawable);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void loadDrawable(final ImageCallback<Drawable> callback) {
                                                    if (null != callback) {
                                                        // Fetched per call from the shared cache by the
                                                        // history row's pack path; the callback is not
                                                        // called when the pack cannot be opened.
                                                        ImagePack imagePack = imageCache.get(item.getLocalPath());
                                                        if (imagePack != null) {
                                                            callback.onResult(imagePack.getDrawable(item.getItemPath()));
                                                        }
                                                    }
                                                }

                                                @Override
                                                public String getItemPath() {
                                                    return item.getItemPath();
                                                }

                                                @Override
                                                public String getItemId() {
                                                    // Unlike pack items, recent items expose the stored
                                                    // item id.
                                                    return item.getItemId();
                                                }
                                            };

                                            items.add(emojiItem);
                                        }
                                    }
                                }

                                return items;
                            }

                            @Override
                            public void loadIcon(ImageCallback<Drawable> callback) {
                                if (null != callback) {
                                    callback.onResult(EmotionUtil.createResDrawable(R.drawable.a1x));
                                }
                            }
                        });
                    }
                    return categories;
                }
            };
        } finally {
            logger.info("loadEmotionTypeInfoImage used:" + (System.currentTimeMillis() - time) + "ms");
        }
    }

    public static void onImageUsed(String filePath, String itemPath, String itemId, String name) {
        // Records one use of a pack image; empty file or item paths are ignored.
        if (StringUtils2.isEmpty(filePath) || StringUtils2.isEmpty(itemPath)) {
            return;
        }
        int count = EmotionImageHistory.use(DbManager.getInstance().getMainDb(), filePath, itemPath, itemId, name);
        // Only a returned count of 1 passes the event string to ErrorReporter.send on the main
        // handler.
        if (count == 1) {
            ErrorReporter.send(MainApp.getInstance(), mainHandler, null, "emoji.input.freekeyboard.EMOTION_EMOJI_USED");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("onEmotionImageUsed:" + filePath + ", " + itemPath);
        }
    }

    public static void onEmojiUsed(final int code) {
        // Codes whose flag is 0 are not recorded.
        if (!isCodeEnabled(code)) {
            return;
        }
        int count = EmotionEmojiHistory.use(DbManager.getInstance().getMainDb(), code);
        if (count == 1) {
            // Resetting the cached array makes the next getEmojiCodes rebuild it from the updated
            // history.
            emojiCodes = null;
            ErrorReporter.send(MainApp.getInstance(), mainHandler, null, "emoji.input.freekeyboard.EMOTION_EMOJI_USED");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("onEmotionEmojiUsed:" + KeyCodes.keyLabel(code));
        }
    }

    public static boolean isCodeEnabled(int code) {
        return EmojiData.codeFlags.get(code) != 0;
    }

    public static int[] getEmojiCodes() {
        // Built once and reused until onEmojiUsed resets it to null.
        if (emojiCodes == null) {
            emojiCodes = loadEmojiCodes();
        }
        return emojiCodes;
    }

    /**
     * Returns an array as long as the R.array.i resource, with recently used enabled codes first
     * and then default codes not yet included; for example, defaults "263A", "2764", "2600" parse
     * as hex to 9786, 10084, 9728, and history [9728, X] with X enabled gives [9728, X, 9786].
     */
    public static int[] loadEmojiCodes() {
        String[] strCodes = MainApp.getInstance().getResources().getStringArray(R.array.i);
        int[] intCodes = new int[strCodes.length];

        for (int i = 0; i < strCodes.length; i++) {
            intCodes[i] = Integer.parseInt(strCodes[i], 16);
        }

        // History is capped at the number of default codes, so the history part never exceeds the
        // output length.
        List<EmotionEmojiHistory> histories = EmotionEmojiHistory.loadAll(DbManager.getInstance().getMainDb(), intCodes.length);
        List<Integer> enabledCodes = new ArrayList<>(intCodes.length);
        for (EmotionEmojiHistory history : histories) {
            if (history == null) {
                continue;
            }
            if (isCodeEnabled((int) history.getCode())) {
                enabledCodes.add((int) history.getCode());
            }
        }

        // Stops once the list reaches the output length, so later defaults are dropped when
        // history fills slots.
        for (int i = 0; i < intCodes.length && enabledCodes.size() < intCodes.length; i++) {
            if (!enabledCodes.contains(intCodes[i])) {
                enabledCodes.add(intCodes[i]);
            }
        }


        // The parsed defaults array is reused as the output and overwritten with the first
        // intCodes.length merged codes.
        for (int i = 0; i < intCodes.length; i++) {
            intCodes[i] = enabledCodes.get(i);
        }
        return intCodes;
    }

    public static void clearImageCache() {
        // Drops every cached pack; later image lookups reopen packs from disk.
        imageCache.evictAll();
    }

    public static int getEmojiCategory(int code) {
        // Callers treat a value above 0 as a known category, as filterSupportedCodes does.
        return EmojiData.categoryMap.get(code);
    }

    public static void init(Context context) {
        // Loads the emoji, symbol and combine infos up front; the image info is not built here but
        // by loadImageTypeInfo when called.
        emojiTypeInfo = loadEmojiTypeInfo();
        symbolTypeInfo = loadSymbolTypeInfo();
        combineTypeInfo = loadCombineTypeInfo();
    }
}
