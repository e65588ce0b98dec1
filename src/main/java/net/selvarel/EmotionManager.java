/*
 * Manages sticker ("emotion") packages for the keyboard. It keeps in-memory lists of package
 * records loaded from the main database and refreshes them from a remote service on a daily
 * schedule. It registers download listeners that save local paths and broadcast progress, and it
 * commits emoji text or converted GIF/MP4 media to the editor. init stores the context and posts a
 * message; its handler schedules the refresh task, which rescans the external zip, the image
 * folder and the composed folder, then calls syncEmotionPackageRecord to seed bundled packages,
 * merge server results and replace the cached lists. The cached lists are swapped under the
 * instance monitor, and most getters hand out copies.
 */
package net.selvarel;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.google.gson.Gson;
import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;
import com.fennotix.core.rpc.model.RecordDownloadStatus;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component looked up through the application's component registry (see getInstance) and set up
 * once through init, which supplies the Context that every path helper and broadcast depends on.
 */
public class EmotionManager implements ComponentModule
{
  /**
   * Shared logger under the tag "EmotionMgr", also used by the nested listeners.
   */
  static final Logger LOG = LoggerFactory.getLogger("EmotionMgr");
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms. Used as the period of the repeating refresh task and as
   * the unit of the new-sticker reset window in updateNewStickerCount.
   */
  private static final long MILLI_SECONDS_DAY = 86400000;
  private ShareHelper shareHelper;
  /**
   * Runs ExpressionCommitTask instances queued by commitComposed, so converting and copying media
   * happens through this runner rather than inline in the caller.
   */
  private final AsyncTaskRunner taskQueue = new AsyncTaskRunner();
  /**
   * The pending flag and its source string are only stored and returned by setPendingState,
   * isPending and getPendingSource; nothing else in this class reads them.
   */
  private boolean pending = false;
  private String pendingSource = "";
  private boolean paused = false;
  /**
   * Plain holder for a source path set and cleared by callers; null means none is set.
   */
  private String sourcePath = null;
  Context context;
  /**
   * Main-thread handler passed to every ErrorReporter.broadcast call so broadcasts are sent
   * through the main looper.
   */
  final Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Reports whether the DownloadManager has any status for this package's key, i.e. its status
   * differs from -1. The "" + id concatenation turns a null id into the key "emotion_null" instead
   * of throwing.
   */
  public static boolean isEmotionQueued(final String id)
  {
    return DownloadManager.getInstance()
      .getStatus(
        EmotionManager.emotionKey("" + id)) != -1;
  }

  /**
   * Reads the progress that DownloadManager tracks under the same emotionKey that
   * downloadEmotionPackage uses when it starts a download.
   */
  public static long getEmotionDownloadProgress(final String id)
  {
    return DownloadManager.getInstance().getProgress(EmotionManager.emotionKey("" + id));
  }

  /**
   * Only the last path segment is checked, so "/data/emotions/x.gif" is tested as "x.gif". A path
   * without '/' is checked as is, and a null path is rejected.
   */
  public static boolean isValidEmotionFile(String imgPath)
  {
    if (imgPath == null)
      return false;
    final int indexOfFolderSeparator = imgPath
      .lastIndexOf("/");
    if (indexOfFolderSeparator >= 0)
      imgPath = imgPath.substring(indexOfFolderSeparator + 1,
        imgPath.length());
    return StringUtils2.isEmotionFileName(imgPath);
  }

  /**
   * Accepts a null filter and creates one, so callers can register for the image-update action
   * alone or add it to an existing filter.
   */
  public static IntentFilter addEmotionUpdateAction(IntentFilter filter)
  {
    if (filter == null)
      filter = new IntentFilter();
    filter.addAction("emoji.input.freekeyboard.ACTION_EMO_IMAGE_UPDATE");
    return filter;
  }

  /**
   * Key prefix for custom emotion downloads; it must match what downloadCustomEmotion passes to
   * DownloadManager.
   */
  public static String customEmotionKey(final String id)
  {
    return "custom_emotion_" + id;
  }

  /**
   * Row id under which saveDownloadStatus, deleteDownloadStatus and getDownloadStatus store a
   * package's RecordDownloadStatus. For id "7" the row id is "download_image_7".
   */
  public static String downloadImageKey(final String emotionid)
  {
    return "download_image_" + emotionid;
  }

  /**
   * Download key for regular packages, shared by downloadEmotionPackage, startEmotionDownload,
   * isEmotionQueued and getEmotionDownloadProgress. For id "3" it is "emotion_3".
   */
  public static String emotionKey(final String id)
  {
    return "emotion_" + id;
  }

  /**
   * Returns the instance registered with MainApp rather than creating one, so the component's init
   * must already have run before context-dependent methods are used.
   */
  public static EmotionManager getInstance()
  {
    return MainApp.getInstance().getComponent(EmotionManager.class);
  }

  /**
   * Seeds the database with four bundled packages (ids 1 to 4) built from fixed URLs and asset
   * lookups. It merges them against the records loaded before the merge and then reloads the
   * records. Each package gets the bundled package version and its own DownloadInfo.
   */
  private void initNetPackages(final Database mainDb)
  {
    LOG.debug("initNetEmotionPackages");
    final List<EmotionPackageRecord> oldPackageRecords = SkinPackageRecordBase.loadAll(mainDb,
      EmotionPackageRecord.class);
    LOG.debug("oldPackageRecords size : " + oldPackageRecords.size());
    final Vector<PackageItem> list = new Vector<PackageItem>();

    // Each DownloadInfo is built from a string id matching the package id, the zip URL, a fixed
    // checksum string, a fixed length and the current time as its timestamp.
    DownloadInfo coolgirl = new DownloadInfo("1", KeyCodes.DownloadUrls.coolgirlZipUrl,
      "f87a613f6463cc985b310b5354dc44d0", 493943l, System.currentTimeMillis(),
      0);
    LocaleEntry packInfo = KeyCodes.PackLookup.findPack("coolgirl");
    PackageItem coolgirlpack = new PackageItem(1, packInfo,
      KeyCodes.DownloadUrls.coolgirlPngUrl, KeyCodes.DownloadUrls.coolgirlPngUrl, 0, BundledPackageVersion.INSTANCE
        .getVersion(), 0, 0, coolgirl, KeyCodes.DownloadUrls.coolgirlPngUrl, "");
    list.add(coolgirlpack);

    DownloadInfo corgi = new DownloadInfo("2", KeyCodes.DownloadUrls.corgiZipUrl,
      "71ef523a256006e28bb66085d06e0bcb", 247326l, System.currentTimeMillis(),
      0);
    LocaleEntry corgiPackInfo = KeyCodes.PackLookup.findPack("corgi");
    PackageItem corgipack = new PackageItem(2, corgiPackInfo,
      KeyCodes.DownloadUrls.corgiPngUrl, KeyCodes.DownloadUrls.corgiPngUrl, 0, BundledPackageVersion.INSTANCE
        .getVersion(), 0, 0, corgi, KeyCodes.DownloadUrls.corgiPngUrl, "");
    list.add(corgipack);

    DownloadInfo star = new DownloadInfo("3", KeyCodes.DownloadUrls.starZipUrl,
      "fa273862ec0e998e02c6dcb8371d76df", 303029l, System.currentTimeMillis(),
      0);
    LocaleEntry starPackInfo = KeyCodes.PackLookup.findPack("star");
    PackageItem starpack = new PackageItem(3, starPackInfo,
      KeyCodes.DownloadUrls.starJpgUrl, KeyCodes.DownloadUrls.starJpgUrl, 0, BundledPackageVersion.INSTANCE
        .getVersion(), 0, 0, star, KeyCodes.DownloadUrls.starJpgUrl, "");
    list.add(starpack);

    DownloadInfo women = new DownloadInfo("4", KeyCodes.DownloadUrls.womanZipUrl,
      "35bf2d7c3158a6c9f666307e608d0b0a", 779086l, System.currentTimeMillis(),
      0);
    LocaleEntry womenPackInfo = KeyCodes.PackLookup.findPack("woman");
    PackageItem womenpack = new PackageItem(4, womenPackInfo,
      KeyCodes.DownloadUrls.womanPngUrl, KeyCodes.DownloadUrls.womanPngUrl, 0, BundledPackageVersion.INSTANCE
        .getVersion(), 0, 0, women, KeyCodes.DownloadUrls.womanPngUrl, "");
    list.add(womenpack);
    // Merges the four bundled items against the records read before any change; the final true
    // argument is the "checked" variant of the merge used only here.
    SkinPackageRecordBase.syncRecordsChecked(mainDb, list, oldPackageRecords, PackageItem.class,
      EmotionPackageRecord.class, true);
    // Only the last bundled package is logged, as a JSON sample.
    LOG.info("initLocalLanguagePackages updateRecordList:" + toJsonString(womenpack));

    final List<EmotionPackageRecord> currentPackageRecords = SkinPackageRecordBase.loadAll(mainDb,
      EmotionPackageRecord.class);
    LOG.debug("oldPackageRecords after size : " + currentPackageRecords.size());
    // Marks every reloaded record as checked on the objects just loaded; this loop makes no
    // further database call of its own.
    for (final EmotionPackageRecord r : currentPackageRecords)
    {
      r.setChecked(true);
    }
  }

  /**
   * Serializes with Gson for log output. A null object yields the text "null", and if Gson throws,
   * the object's own toString is used instead.
   */
  static String toJsonString(final Object obj)
  {
    String json = null;
    try
    {
      json = obj == null ? "null" : new Gson().toJson(obj);
    }
    catch (final Throwable t)
    {
      json = obj.toString();
    }
    return json;
  }

  /**
   * Timestamp of the last new-sticker window reset. updateNewStickerCount treats 0 as "never set".
   */
  private long getLastResetTime()
  {
    return SharedPrefs.getLong2("PREF_KEY_NUM_LAST_RESET");
  }

  private void setLastResetTime(final long time)
  {
    SharedPrefs.putLong("PREF_KEY_NUM_LAST_RESET", time);
  }

  /**
   * Turns assets under custom_emotions, named like "name--ID" or "name--ID--localNameId", into
   * custom package records. For "smile--12--abc": name "smile", id "12", localNameId "abc".
   * Records that createRecord can build are collected in memory with id "-12". Otherwise the asset
   * is copied into the custom emotions folder if no stored record already has a local file, and
   * the database is synced. A non-numeric ID makes Integer.parseInt throw, which ends the loop and
   * reaches the caller's catch.
   */
  private void initLocalCustomPackages(final Database mainDb) throws IOException
  {
    final AssetManager assets = context.getResources().getAssets();
    final String[] files = assets.list("custom_emotions");
    final List<CustomEmotionPackageRecord> localPackageRecords = new ArrayList<CustomEmotionPackageRecord>();
    List<CustomEmotionPackageRecord> currentPackageRecords = null;
    for (final String filename : files)
    {
      if (StringUtils2.isEmpty(filename))
      {
        continue;
      }
      // Names with fewer than two "--" parts, such as "smile.gif", cannot supply an id and are
      // skipped.
      final String[] vals = filename.split("--");
      if (vals == null || vals.length < 2)
      {
        continue;
      }
      // Locale.US keeps case conversion independent of the device locale, so the same asset name
      // always yields the same name and id.
      final String emotionName = vals[0].toLowerCase(Locale.US);
      final String emotionId = vals[1].toUpperCase(Locale.US);
      final String localNameId = vals.length >= 3 ? vals[2] : "";
      String assetPath = "custom_emotions/" + filename;

      // new
      String locationDownloads = PathUtils.getAssetUrl(assetPath);
      // The third constructor argument carries the emotion name here, and the length starts at 100
      // until the copy path below sets the real size.
      final DownloadInfo info = new DownloadInfo("0", locationDownloads, emotionName, 100l, System.currentTimeMillis(), 0);
      final CustomPackageItem pkg = new CustomPackageItem(Integer.parseInt(emotionId), null,
        "emotion1", null, 0, BundledPackageVersion.INSTANCE.getVersion(), 0, 0, info, null);

      // When a record can be built directly, it only joins the in-memory list published at the end
      // of this method. The copy-and-sync branch below runs only when createRecord returns null.
      CustomEmotionPackageRecord packageRecord = SkinPackageRecordBase.createRecord(pkg,
        CustomEmotionPackageRecord.class);
      if (packageRecord != null)
      {
        packageRecord.setId("-" + emotionId);
        packageRecord.setLocalNameId(localNameId);
        packageRecord.setLocalPath(info.getLocalPath());
        localPackageRecords.add(packageRecord);
      }

      // old
      if (packageRecord == null)
      {
        // Loaded lazily once and reloaded after each sync below, so later iterations search the
        // updated set.
        if (currentPackageRecords == null)
          currentPackageRecords = SkinPackageRecordBase.loadAll(mainDb,
            CustomEmotionPackageRecord.class);
        final CustomEmotionPackageRecord record = CollectionUtils.find(currentPackageRecords, emotionId,
          new CollectionUtils.KeyExtractor<CustomEmotionPackageRecord, String>()
          {
            @Override
            public String getKey(final CustomEmotionPackageRecord input)
            {
              return input == null ? null : input.getId();
            }
          });
        // A stored record whose file is still present needs no copy or sync, so this asset is
        // skipped.
        if (record != null && record.localFileExists())
          continue;

        // read from assets, and copy
        final String updatedLocalPath = getCustomEmotionPath(emotionName);
        final File updatedLocalFile = new File(updatedLocalPath);
        long fileSize = 0;
        if (!updatedLocalFile.exists())
        {
          File tmp = new File(updatedLocalFile.getPath() + ".tmp");
          InputStream in = null;
          FileOutputStream out = null;
          try
          {
            in = assets.open(assetPath);
            out = new FileOutputStream(tmp);
            fileSize = IoUtils.copy(in, out, 32768);
            tmp.renameTo(updatedLocalFile);
            LOG.info("initLocalCustomEmotionPackages copy file:" + assetPath);
          }
          finally
          {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            FileHelper.deleteQuietly(tmp);
          }
        }
        // fileSize stays 0 when the target file already existed and no copy ran.
        info.setLength(fileSize);
        final Vector<CustomPackageItem> list = new Vector<CustomPackageItem>(1);
        list.add(pkg);
        // Syncs just this one item against the current records, so other stored custom records are
        // part of the comparison.
        SkinPackageRecordBase.syncRecords(mainDb, list, currentPackageRecords,
          CustomPackageItem.class, CustomEmotionPackageRecord.class);
        LOG.info("initLocalCustomEmotionPackages updateRecordList:" + toJsonString(pkg));
        // Reloads after the sync so the lookup below sees the record that syncRecords may have
        // inserted.
        currentPackageRecords = SkinPackageRecordBase.loadAll(mainDb, CustomEmotionPackageRecord.class);
        {
          final CustomEmotionPackageRecord iter = CollectionUtils.find(currentPackageRecords, emotionId,
            new CollectionUtils.KeyExtractor<CustomEmotionPackageRecord, String>()
            {
              @Override
              public String getKey(final CustomEmotionPackageRecord input)
              {
                return input == null ? null : input.getId();
              }
            });
          if (iter != null)
          {
            // The saved local path is built from the record's getMd5 value rather than from
            // emotionName.
            iter.saveLocalPath(mainDb, getCustomEmotionPath(iter.getMd5()));
            LOG.info("initLocalCustomEmotionPackages onPackageDownloadSuccess:" + toJsonString(iter));
          }
        }
      }
    }

    // Sorting and publishing happen under the instance monitor, the same lock the cached-list
    // setters and getters use.
    synchronized (this)
    {
      // sort
      Collections.sort(localPackageRecords, new Comparator<CustomEmotionPackageRecord>()
      {

        // Descending numeric order of ids such as "-3" and "-12". Since -3 > -12, "-3" sorts
        // first. A non-numeric id throws NumberFormatException out of the sort.
        @Override
        public int compare(final CustomEmotionPackageRecord lhs, final CustomEmotionPackageRecord rhs)
        {
          final int id1 = Integer.parseInt(lhs.getId());
          final int id2 = Integer.parseInt(rhs.getId());
          return id1 == id2 ? 0 : id1 > id2 ? -1 : 1;
        }
      });
      // The list is replaced as a whole rather than mutated, so code holding the old list keeps a
      // consistent snapshot.
      localCustomEmotions = localPackageRecords;
    }
  }

  /**
   * Builds the periodic refresh job. Local files are rescanned and the collection database is
   * upgraded before the network sync runs. reqType is passed through to syncEmotionPackageRecord,
   * where 1 selects a timeout of 80 for the request.
   */
  private Runnable createRequestTask(final boolean force, final int reqType)
  {
    final Runnable task = new Runnable()
    {
      @Override
      public void run()
      {
        LOG.debug("emotion request : " + reqType);
        loadExternalEntries();
        loadImageFiles();
        loadComposedFiles();

        EmotionUtil.upgradeEmotionCollectionDb();
        EmotionUtil.init(context);
        syncEmotionPackageRecord(force, reqType);
      }
    };
    return task;
  }

  /**
   * Commits the item's path key as plain text and records it for input statistics.
   */
  private void commitText(final KeyboardSettings ic, final EmojiItem item)
  {
    final String text = item.getPathKey();
    ic.commitText(text);
    InputStatHelper.recordCommit(text);
  }

  /**
   * Created on first use and reused afterwards. It is initialised with the context, so it must not
   * be requested before init has set the context.
   */
  private ShareHelper getCommitter()
  {
    if (shareHelper == null)
    {
      shareHelper = new ShareHelper();
      shareHelper.init(EmotionManager.this.context);
    }
    return shareHelper;
  }

  /**
   * Handler made with the no-argument constructor, so it is bound to the looper of the thread that
   * constructs this object. Every message it receives schedules the repeating refresh; the message
   * contents are not read.
   */
  private Handler dataHandler = new Handler()
  {
    @Override
    public void handleMessage(final Message msg)
    {
      super.handleMessage(msg);
      requestNormalData();
    }
  };

  /**
   * Schedules the refresh job with no initial delay and a period of MILLI_SECONDS_DAY, without
   * force (-1 request type). Each call adds another schedule to the common executor.
   */
  private void requestNormalData()
  {
    LOG.debug("normalRequestData");
    MainApp.getInstance().getCommonExecutor().scheduleAtFixedRate(createRequestTask(false, -1), 0, MILLI_SECONDS_DAY);
  }

  /**
   * Looks at a single character before the cursor. It returns false when there is no input
   * connection, no text, or when that character is a newline.
   */
  private boolean hasTextBeforeCursor()
  {
    if (LatinIME.getInstance().getCurrentInputConnection() == null)
      return false;
    final CharSequence charBefore = LatinIME.getInstance().getCurrentInputConnection().getTextBeforeCursor(1, 0);
    return charBefore != null && charBefore.length() != 0 && charBefore.charAt(0) != '\n';
  }

  /**
   * Wraps reqType in a Bundle under "req_times" and posts it to dataHandler, which ignores the
   * bundle and starts the normal daily schedule.
   */
  private void sendDataRequest(int reqType)
  {
    LOG.debug("startDataRequest : " + reqType);
    Message msg = new Message();
    Bundle bundle = new Bundle();
    bundle.putInt("req_times", reqType);
    msg.setData(bundle);
    dataHandler.sendMessage(msg);
  }

  /**
   * Cached regular package records. They are replaced through setEmotionPackages and read mostly
   * through copies under the instance monitor; the download listeners update records in it in
   * place.
   */
  List<EmotionPackageRecord> emotionPackages = new ArrayList<EmotionPackageRecord>();

  /**
   * A null list is ignored, so a failed load keeps the previous cache instead of clearing it.
   */
  private synchronized void setEmotionPackages(List<EmotionPackageRecord> lst)
  {
    if (lst != null)
    {
      emotionPackages = lst;
    }
  }

  List<Object> objectList = new ArrayList<Object>();

  /**
   * Cached custom package records, searched by downloadCustomEmotion and removeCustomEmotion and
   * updated in place by the custom download listener.
   */
  List<CustomEmotionPackageRecord> customEmotions = new ArrayList<CustomEmotionPackageRecord>();

  /**
   * Same null-ignoring replacement as setEmotionPackages.
   */
  private synchronized void setCustomEmotions(List<CustomEmotionPackageRecord> lst)
  {
    if (lst != null)
    {
      customEmotions = lst;
    }
  }

  /**
   * In-memory records built from bundled assets by initLocalCustomPackages, sorted by descending
   * numeric id.
   */
  List<CustomEmotionPackageRecord> localCustomEmotions = new ArrayList<CustomEmotionPackageRecord>();
  /**
   * Cached external emoji package records, exposed only through getComposedEmotions when the gray
   * check passes.
   */
  List<EmotionEmojiPackageExternalRecord> composedEmotions = new ArrayList<EmotionEmojiPackageExternalRecord>();

  /**
   * Entry names of the currently selected external emoji zip, checked by getExternalEmojiUrl. It
   * becomes null when no zip is selected or after removeExternalEmotionZip.
   */
  Set<String> zipEntries = new HashSet<String>();

  /**
   * Same null-ignoring replacement as the other cache setters.
   */
  private synchronized void setComposedEmotions(List<EmotionEmojiPackageExternalRecord> lst)
  {
    if (lst != null)
    {
      composedEmotions = lst;
    }
  }

  /**
   * PNG files from the custom image folder, newest first. Guarded by its own monitor rather than
   * the instance one.
   */
  final List<File> imageFiles = new ArrayList<File>();
  /**
   * Orders files by last-modified time, newest first; a null file counts as time 0. Files modified
   * at 200 and 100 sort as 200 then 100.
   */
  final Comparator<File> imageFileComparator = new Comparator<File>()
  {
    @Override
    public int compare(final File f1, final File f2)
    {
      final long ts1 = f1 != null ? f1.lastModified() : 0;
      final long ts2 = f2 != null ? f2.lastModified() : 0;
      return ts1 == ts2 ? 0 : ts1 > ts2 ? -1 : 1;
    }
  };

  /**
   * Context.getDir creates the private directory if it does not exist, so the returned path is
   * usable right away.
   */
  public String getCustomImageDir()
  {
    return context.getDir("custom_emotion_images", Context.MODE_PRIVATE).getAbsolutePath();
  }

  /**
   * Hands the editor's current EditorInfo to ShareHelper so it can decide how to insert the media
   * item.
   */
  public void commitGifEmotion(LatinIME ime, KeyboardSettings ui, EmojiItem item)
  {
    EditorInfo info = ime.getCurrentInputEditorInfo();
    getCommitter().commitEmoji(EmotionManager.this.context, item, info, ui);
  }

  public void setSourcePath(String sourcePath)
  {
    this.sourcePath = sourcePath;
  }

  public String getSourcePath()
  {
    return sourcePath;
  }

  public void clearSourcePath()
  {
    this.sourcePath = null;
  }

  /**
   * Stores whether the new-sticker badge was clicked. updateNewStickerCount resets it to false
   * when the reset window has passed.
   */
  public void setImageRedClicked(boolean clicked)
  {
    SharedPrefs.putBoolean("PREF_KEY_IMAGE_RED_CLICKED", clicked);
  }

  public boolean isImageRedClicked()
  {
    return SharedPrefs.getBoolean2("PREF_KEY_IMAGE_RED_CLICKED");
  }

  /**
   * Sorts records by download time, most recent first; equal times compare as 0.
   */
  public class DownloadTimeComparator implements Comparator<EmotionPackageRecord>
  {

    @Override
    public int compare(EmotionPackageRecord lhs, EmotionPackageRecord rhs)
    {
      final long ts1 = lhs.getDownloadedTime();
      final long ts2 = rhs.getDownloadedTime();
      return ts1 > ts2 ? -1 : ts1 == ts2 ? 0 : 1;
    }

  }

  /**
   * Reads the selected external zip name from the "expression" preferences. With no name, it
   * clears zipEntries and returns true. Otherwise it opens "<name>.emj" in the external emoji
   * folder, collects every entry name and publishes the new set. Any exception returns false and
   * leaves zipEntries as it was.
   */
  public boolean loadExternalEntries()
  {
    final String currentGIFZipFileName = SharedPrefs.getStringFrom("expression",
      "external_emotion_emoji", "");
    if (StringUtils2.isEmpty(currentGIFZipFileName))
    {
      zipEntries = null;
      return true;
    }
    final File file = new File(getExternalEmojiPath(currentGIFZipFileName + ".emj"));
    ZipFile zipFile = null;
    try
    {
      zipFile = new ZipFile(file);
      final Set<String> entries = new HashSet<String>();
      for (final Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); )
      {
        final ZipEntry ze = e.nextElement();
        entries.add(ze.getName());
      }
      // Closing here releases the file before the set is published; the closeQuietly call in
      // finally covers the exception path.
      zipFile.close();
      zipEntries = entries;
      return true;
    }
    catch (Exception e1)
    {
    }
    finally
    {
      IoUtils.closeQuietly((Object) zipFile);
    }
    return false;
  }

  /**
   * Rebuilds imageFiles from the .png files in the custom image folder, newest first. The sort
   * happens outside the lock; the clear and addAll happen inside it, so getters holding the same
   * monitor never see a half-filled list.
   */
  void loadImageFiles()
  {
    final List<File> files = Arrays.asList(new File(EmotionManager.this.getCustomImageDir()).listFiles(
      new FileFilter()
      {
        @Override
        public boolean accept(final File pathname)
        {
          return pathname.isFile() && pathname.getPath().endsWith(".png");
        }
      }));
    Collections.sort(files, imageFileComparator);
    synchronized (imageFiles)
    {
      imageFiles.clear();
      imageFiles.addAll(files);
    }
  }

  /**
   * Convenience form of downloadCustomEmotion with no per-download listener; only the listener
   * registered in init reacts.
   */
  public synchronized boolean startCustomEmotionDownload(final String downloadId)
  {
    return downloadCustomEmotion(downloadId, null);
  }

  /**
   * Convenience form of downloadEmotionPackage with no per-download listener.
   */
  public synchronized boolean startEmotionPackageDownload(final String packageId)
  {
    return downloadEmotionPackage(packageId, null);
  }

  public ShareHelper getCommitterInstance()
  {
    return getCommitter();
  }

  /**
   * Dispatches on the item type: 0 and 1 commit the path key as is, 2 commits it on a line of its
   * own, and any other type commits nothing. Type 1 is handled by the first if, and because the
   * else-if chain starts at type 2, it is committed only once.
   */
  public void commitEmoji(final LatinIME ime, final KeyboardSettings ui, final EmojiItem item)
  {
    if (ime == null || ui == null || item == null)
    {
      LOG.warn("commitEmoji: param null");
      return;
    }
    final int type = item.getItemType();
    if (type == 1)
    {
      commitText(ui, item);
    }
    if (type == 2)
    {
      // put the text on a line of its own
      String text = item.getPathKey();
      // With "abc" and an "x" before the cursor, the text becomes "abc\n" and then "\nabc\n". With
      // nothing before the cursor, or a newline there, it stays "abc\n".
      if (text != null && !text.endsWith("\n"))
      {
        text = text + "\n";
      }
      if (text != null && !text.startsWith("\n") && hasTextBeforeCursor())
      {
        text = "\n" + text;
      }
      ui.commitText(text);
      InputStatHelper.recordCommit(text);
    }
    else if (type == 0)
    {
      commitText(ui, item);
    }
  }

  /**
   * Non-forced sync with request type -1, so no special timeout is chosen.
   */
  public void syncEmotionRecords(final boolean force)
  {
    syncEmotionPackageRecord(force, -1);
  }

  /**
   * Seeds the bundled and asset-based packages, fills any empty cache from the database, and
   * contacts the server only when the stored record is expired or force is set. On a successful
   * response it updates the new-sticker count, merges regular and custom packages, replaces all
   * external emoji records, commits the record, reloads all three caches and broadcasts an update.
   * Exceptions in the network part are printed and leave the caches as they were.
   */
  public void syncEmotionPackageRecord(final boolean force, final int type)
  {
    LOG.debug("syncEmotionPackageRecord");
    final Database mainDb = DbManager.getInstance().getMainDb();

    // A failure while seeding local packages is logged and does not stop the server sync below.
    try
    {
      initLocalCustomPackages(mainDb);
      initNetPackages(mainDb);
    }
    catch (final Exception e)
    {
      LOG.warn("initLocalCustomEmotionPackages: ", e);
    }

    // Caches are loaded from the database only when empty, so a later call does not replace a
    // filled cache until a successful fetch reloads it.
    if (CollectionUtils.size(emotionPackages) <= 0)
      setEmotionPackages(SkinPackageRecordBase.loadAll(mainDb, EmotionPackageRecord.class));

    if (CollectionUtils.size(customEmotions) <= 0)
      setCustomEmotions(SkinPackageRecordBase.loadAll(mainDb, CustomEmotionPackageRecord.class));

    if (CollectionUtils.size(composedEmotions) <= 0)
      setComposedEmotions(SkinPackageRecordBase.loadAll(mainDb, EmotionEmojiPackageExternalRecord.class));
    try
    {
      if (ApiController.getInstance().isEmotionRecordExpired() || force)
      {
        int timeout = -1;
        // Request type 1 passes a timeout of 80 to the request; every other type passes -1.
        if (type == 1)
        {
          timeout = 80;
        }
        final EmotionPackageResponse packages = ImeServiceApi.getInstance().loadEmotionPackageInfos(new EmotionPackageRequest(
          ConfigFactory.buildClientInfo(), null, timeout));
        if (ConfigFactory.getDefaultType(packages) == ResultCode.SUCCESS.getCode())
        {
          StatUtil.SyncMarks.markEmojiSynced();
          StatUtil.SyncMarks.markCustomEmojiSynced();
          if (packages.getPackages() != null)
          {
            final Vector<PackageItem> list = packages.getPackages();
            final List<EmotionPackageRecord> records = SkinPackageRecordBase.loadAll(mainDb,
              EmotionPackageRecord.class);
            // maxStoredId ends as the highest numeric id among stored package records, or 0 when there
            // are none; Integer.parseInt throws on a non-numeric id, and the outer catch then
            // aborts the whole sync.
            int maxStoredId = 0;
            for (EmotionPackageRecord r : records)
            {
              maxStoredId = Math.max(Integer.parseInt(r.getId()), maxStoredId);
            }

            // count starts at the number of server packages and drops by one for each package
            // whose id is not above maxStoredId. With stored ids 1..4 and server ids 3,5,6, count ends at
            // 2.
            int count = list.size();
            for (PackageItem pi : list)
            {
              int pid = pi.getPackageId();
              if (pid > maxStoredId)
              {
                for (EmotionPackageRecord r : records)
                {
                  final String id = r.getId();
                  // id is a String and getPackageId() returns an int, so equals never matches here
                  // and packages newer than maxStoredId are always counted as new.
                  if (id.equals(pi.getPackageId()))
                  {
                    count = count - 1;
                    break;
                  }
                }
              }
              else
              {
                count = count - 1;
              }
            }
            // Called even when count is 0; updateNewStickerCount then stores 0 directly, so a sync
            // without newer packages resets the stored count.
            updateNewStickerCount(count);
            // Records are merged after the count is taken, so the count compares server ids
            // against the state before this sync.
            SkinPackageRecordBase
              .syncRecords(mainDb, list, records,
                PackageItem.class, EmotionPackageRecord.class);
            for (EmotionPackageRecord b : records)
            {
              LOG.debug("emotion : " + b.getName() + ", download : " + b.getDownloads());
            }
            LOG.debug("emo num : " + packages.getPackages().size());
          }
          if (packages.getCustomPackages() != null)
          {
            final Vector<CustomPackageItem> pkgs = packages.getCustomPackages();
            final List<CustomEmotionPackageRecord> localPackageRecords = SkinPackageRecordBase
              .loadAll(mainDb, CustomEmotionPackageRecord.class);
            SkinPackageRecordBase.syncRecords(mainDb, pkgs, localPackageRecords,
              CustomPackageItem.class, CustomEmotionPackageRecord.class);
          }

          final EmotionEmojiResponse response = ImeServiceApi.getInstance().requestEmotionEmojis(new EmotionEmojiRequest(
            ConfigFactory.buildClientInfo(), null));
          if (ConfigFactory.hasType(response, ResultCode.SUCCESS))
          {
            if (response != null && response.getPackages() != null)
            {
              final Vector<EmojiPackageInfo> emotions = response.getPackages();
              if (emotions != null)
              {
                // All external records are deleted before the sync, so the list loaded for the
                // merge reflects the emptied table and every server package is written fresh.
                SkinPackageRecordBase.deleteAll(mainDb, EmotionEmojiPackageExternalRecord.class);
                SkinPackageRecordBase.syncRecords(mainDb, emotions,
                  SkinPackageRecordBase.loadAll(mainDb, EmotionEmojiPackageExternalRecord.class),
                  EmojiPackageInfo.class, EmotionEmojiPackageExternalRecord.class);
              }
            }
          }
          // Reached only when the package request succeeded, so a failed result code leaves the
          // stored record uncommitted.
          ApiController.getInstance().commitEmotionRecord();

          // Caches are reloaded unconditionally after a successful sync, replacing whatever was
          // loaded earlier.
          setEmotionPackages(SkinPackageRecordBase.loadAll(mainDb, EmotionPackageRecord.class));

          setCustomEmotions(SkinPackageRecordBase.loadAll(mainDb, CustomEmotionPackageRecord.class));

          setComposedEmotions(SkinPackageRecordBase.loadAll(mainDb, EmotionEmojiPackageExternalRecord.class));
          ErrorReporter.broadcast(context, uiHandler, null, "emoji.input.freekeyboard.EMOTION_UPDATE");
        }
      }
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Cancels any running download under the package's emotionKey and then saves a status row with
   * status 1. The caller's type argument is passed as the third parameter, which
   * saveDownloadStatus treats as the percentage. Any exception is discarded.
   */
  public synchronized void startEmotionDownload(final EmotionPackageRecord record, int type)
  {
    try
    {
      final DownloadManager dwmanager = DownloadManager.getInstance();
      dwmanager.cancel(emotionKey(record.getId()));
      saveDownloadStatus(record, 1, type);
    }
    catch (final Exception e)
    {
    }
  }

  /**
   * Writes a RecordDownloadStatus keyed by downloadImageKey(record id), copying the record's md5,
   * length and URL. Database errors are reported rather than thrown.
   */
  public synchronized void saveDownloadStatus(final EmotionPackageRecord record, final int type,
                                              final int percentage)
  {
    try
    {
      final Database mainDb = DbManager.getInstance().getMainDb();
      final RecordDownloadStatus status = new RecordDownloadStatus();
      status.setId(EmotionManager.downloadImageKey(record.getId()));
      status.setMd5(record.getMd5());
      status.setStatus(type);
      status.setTotalLenght(record.getLength());
      status.setUrl(record.getUrl());
      status.setDownloadPercent(percentage);
      mainDb.saveOrUpdate(status);
    }
    catch (final Exception e)
    {
      ErrorReporter.report(e);
    }
  }

  /**
   * Removes the status row written by saveDownloadStatus. The regular download listener calls this
   * on success.
   */
  public void deleteDownloadStatus(final String imageid)
  {
    try
    {
      final Database mainDb = DbManager.getInstance().getMainDb();
      mainDb.delete(RecordDownloadStatus.class,
        WhereClause.of("id", "=", EmotionManager.downloadImageKey(imageid)));
    }
    catch (final Exception e)
    {
      ErrorReporter.report(e);
    }
  }

  /**
   * Returns the stored status row for the image id; if the query throws, the error is reported and
   * null is returned.
   */
  public RecordDownloadStatus getDownloadStatus(final String imageid)
  {
    RecordDownloadStatus status;
    try
    {
      status = (RecordDownloadStatus) DbManager.getInstance().getMainDb().findFirst(
        QuerySelector.from(RecordDownloadStatus.class).where("id", "=", EmotionManager.downloadImageKey(imageid)));
    }
    catch (final Exception e)
    {
      ErrorReporter.report(e);
      status = null;
    }
    return status;
  }

  /**
   * Searches a copy of the cached packages by id; a null cache or an empty group id gives null
   * without searching.
   */
  public EmotionPackageRecord getEmotionPackage(final String groupId)
  {
    List<EmotionPackageRecord> pkgs = getEmotionPackages();
    if (pkgs == null || TextUtils.isEmpty(groupId))
      return null;
    return CollectionUtils.find(pkgs, groupId,
      new CollectionUtils.KeyExtractor<EmotionPackageRecord, String>()
      {

        @Override
        public String getKey(EmotionPackageRecord item)
        {
          return item.getId();
        }
      });
  }

  /**
   * GIF表情用
   */
  public File toGifFile(File mp, AnimationComposePackage portrait)
  {
    // Returns the cached sibling "<path>.gif" when it exists. For /d/a.webp that is /d/a.webp.gif.
    // The given package is reused only when its URI resolves to the same path as mp; otherwise a
    // new one is built from the file. A failed export or creation gives null.
    if (mp == null || !isValidEmotionFile(mp.getAbsolutePath()))
    {
      return null;
    }
    File gif = new File(mp.getAbsolutePath() + ".gif");
    if (gif.exists() && gif.isFile())
    {
      return gif;
    }
    final Uri uri = portrait != null ? portrait.getUri() : null;
    if (uri == null || !TextUtils.equals(PathUtils.getPath(uri), mp.getAbsolutePath()))
    {
      portrait = AnimationComposePackage.tryCreate(1,
        "0", Uri.fromFile(mp), "");
    }
    if (portrait != null && portrait.exportGif(gif.getAbsolutePath(), new Bitmap[0]))
      return gif;
    return null;
  }

  /**
   * MP4用
   */
  public File toMp4File(File mp, AnimationComposePackage portrait)
  {
    // Same flow as toGifFile but targets "<path>.mp4" through exportMp4. The local named gif holds
    // the MP4 path here.
    if (mp == null || !isValidEmotionFile(mp.getAbsolutePath()))
    {
      return null;
    }
    File gif = new File(mp.getAbsolutePath() + ".mp4");
    if (gif.exists() && gif.isFile())
    {
      return gif;
    }
    final Uri uri = portrait != null ? portrait.getUri() : null;
    if (uri == null || !TextUtils.equals(PathUtils.getPath(uri), mp.getAbsolutePath()))
    {
      portrait = AnimationComposePackage.tryCreate(1,
        "0", Uri.fromFile(mp), "");
    }
    if (portrait != null && portrait.exportMp4(gif.getAbsolutePath(), new Bitmap[0]))
      return gif;
    return null;
  }

  /**
   * The two MIME checks are independent: a GIF goes through commitGif, an MPEG video through
   * commitVideo as a file URI, and a file matching neither is ignored silently.
   */
  public void commitCustom(final String expKey, final KeyboardSettings ui, final File mediaFile)
  {
    if (expKey == null || ui == null || mediaFile == null)
    {
      LOG.warn("commitCustom params has null!");
      return;
    }
    if (MimeTypes.matchesMimeType(mediaFile.getAbsolutePath(), "image/gif"))
    {
      getCommitter().commitGif(EmotionManager.this.context, mediaFile.getAbsolutePath(),
        expKey, ui);
    }
    if (MimeTypes.matchesMimeType(mediaFile.getAbsolutePath(), "video/mpeg"))
    {
      getCommitter().commitVideo(EmotionManager.this.context,
        PathUtils.toFileUri(mediaFile.getAbsolutePath()), expKey, ui);
    }
  }

  /**
   * Only COMMIT_GIF parameters are queued; they run on taskQueue in mode 10, and other types are
   * ignored.
   */
  public void commitComposed(final String expKey, final KeyboardSettings ui, final CommitParams cp)
  {
    if (expKey == null || ui == null || cp == null)
    {
      LOG.debug("param error");
      return;
    }
    if (cp.type == CommitParams.COMMIT_GIF)
    {
      taskQueue.executeWithMode(new ExpressionCommitTask(expKey, ui, cp), 10);
    }
  }

  public String getCustomComposedDir()
  {
    return context.getDir("custom_composed_emotions", Context.MODE_PRIVATE).getAbsolutePath();
  }

  /**
   * Returns a copy taken under the instance monitor, so callers can iterate or sort it without
   * affecting the cache.
   */
  public synchronized List<EmotionPackageRecord> getEmotionPackages()
  {
    return CollectionUtils.copyOf(emotionPackages);
  }

  /**
   * Sorts the given list in place and returns the same list. It locks on that list, not on the
   * manager, so it is meant for copies such as those from getEmotionPackages.
   */
  public List<EmotionPackageRecord> sortByDownloadTime(List<EmotionPackageRecord> records)
  {
    final Comparator<EmotionPackageRecord> comp = new DownloadTimeComparator();
    if (!records.isEmpty())
    {
      synchronized (records)
      {
        Collections.sort(records, comp);
      }
    }
    return records;
  }

  /**
   * At most the first 10 records of a copy: 12 cached records give 10, and 7 give all 7. The
   * returned subList is a view of that copy, not of the cache.
   */
  public synchronized List<EmotionPackageRecord> getTopEmotionPackages()
  {
    final List<EmotionPackageRecord> ret = CollectionUtils.copyOf(emotionPackages);
    if (ret != null)
    {
      final int size = ret.size();
      if (size >= 10)
      {
        return ret.subList(0, 10);
      }
    }
    return ret;
  }

  public synchronized List<CustomEmotionPackageRecord> getCustomEmotions()
  {
    return CollectionUtils.copyOf(customEmotions);
  }

  /**
   * Rebuilds composedFiles from files in the composed folder that pass isValidEmotionFile, newest
   * first, swapping the contents under that list's own lock.
   */
  void loadComposedFiles()
  {
    final List<File> files = Arrays.asList(new File(getCustomComposedDir()).listFiles(new FileFilter()
    {
      @Override
      public boolean accept(File pathname)
      {
        return pathname.isFile() ? isValidEmotionFile(pathname.getPath()) : false;
      }
    }));
    Collections.sort(files, composedFileComparator);
    synchronized (composedFiles)
    {
      composedFiles.clear();
      composedFiles.addAll(files);
    }
  }

  /**
   * Guarded by its own monitor; getComposedFiles copies it under the same lock.
   */
  final List<File> composedFiles = new ArrayList<File>();
  /**
   * Same newest-first ordering as imageFileComparator, with null files treated as time 0.
   */
  final Comparator<File> composedFileComparator = new Comparator<File>()
  {
    public int compare(final File f1, final File f2)
    {
      final long ts1 = f1 != null ? f1.lastModified() : 0;
      final long ts2 = f2 != null ? f2.lastModified() : 0;
      return ts1 == ts2 ? 0 : ts1 > ts2 ? -1 : 1;
    }
  };

  public List<File> getComposedFiles()
  {
    synchronized (composedFiles)
    {
      return CollectionUtils.copyOf(composedFiles);
    }
  }

  /**
   * Returns the cached external records only when the gray check allows it; otherwise it returns a
   * new empty list rather than null.
   */
  public synchronized List<EmotionEmojiPackageExternalRecord> getComposedEmotions()
  {
    if (isGrayExternalEmotion())
      return CollectionUtils.copyOf(composedEmotions);
    return new ArrayList<EmotionEmojiPackageExternalRecord>();
  }

  /**
   * Allowed only when update info exists, its date string is not empty, the GrayController
   * constructor succeeds and isAllowed returns true; any other case gives false.
   */
  public boolean isGrayExternalEmotion()
  {
    final UpdateInfo info = UpdateMgr.getInstance().getUpdateInfo();
    final String dateString = info != null ? info.getDateString() : null;
    GrayController gc = null;
    if (!StringUtils2.isEmpty(dateString))
    {
      try
      {
        gc = new GrayController(context, dateString);
      }
      catch (final Exception e)
      {
        LOG.warn("isGrayExternalEmotionEmoji: ", e);
      }
    }
    return gc != null && gc.isAllowed();
  }

  public void setPendingState(boolean pending, String source)
  {
    this.pending = pending;
    this.pendingSource = source;
  }

  public boolean isPending()
  {
    return pending;
  }

  public String getPendingSource()
  {
    return pendingSource;
  }

  public void setPaused(boolean paused)
  {
    this.paused = paused;
  }

  public boolean isPausedState()
  {
    return paused;
  }

  /**
   * Stored count of new stickers maintained by updateNewStickerCount.
   */
  public int getNewStickerCount()
  {
    return SharedPrefs.getInt2("PREF_KEY_NEW_STICKERS");
  }

  /**
   * The badge shows only while the count is positive and the badge has not been clicked.
   */
  public boolean hasNewStickers()
  {
    return getNewStickerCount() > 0 && !isImageRedClicked();
  }

  /**
   * A positive count is added to the stored one, so 3 stored plus 2 new gives 5. The first
   * positive call only records the reset time and returns, without storing or broadcasting. When
   * more than MILLI_SECONDS_DAY * ConfigUtil.getCount() has passed since the last reset, the time
   * is reset and the clicked flag cleared before adding. A count of 0 or less is stored as is.
   */
  public void updateNewStickerCount(int count)
  {
    if (count > 0)
    {
      final long lastTime = getLastResetTime();
      final long current = System.currentTimeMillis();
      if (lastTime == 0l)
      {
        setLastResetTime(current);
        return;
      }
      else
      {
        if ((current - lastTime) > MILLI_SECONDS_DAY * ConfigUtil.getCount())
        {
          setLastResetTime(current);
          setImageRedClicked(false);
        }
      }
      count = count + getNewStickerCount();
    }

    SharedPrefs.putInt("PREF_KEY_NEW_STICKERS", count);
    ErrorReporter.broadcast(EmotionManager.this.context, uiHandler, null, "emoji.input.freekeyboard.ACTION_EMO_IMAGE_UPDATE");
  }

  /**
   * True when the given string equals the zip name stored in the "expression" preferences.
   */
  public boolean isCurrentExternalEmotion(final String dateString)
  {
    final String currentGIFZipFileName = SharedPrefs.getStringFrom("expression",
      "external_emotion_emoji", "");
    return StringUtils2.isEqual(currentGIFZipFileName, dateString);
  }

  public String getExternalEmojiPath(final String name)
  {
    return context.getDir("external_emojis", Context.MODE_PRIVATE).getAbsolutePath() + "/" + name;
  }

  public String getExternalEmojiUrl(final int A, final int B)
  {
    final String name = "emoji_" + Integer.toHexString(A) + ".png";
    if (zipEntries != null && zipEntries.contains(name))
    {
      final String currentGIFZipFileName = SharedPrefs.getStringFrom("expression",
        "external_emotion_emoji", "");
      return "zipcached://" + EmotionManager.getInstance().getExternalEmojiPath(
        currentGIFZipFileName + ".emj") + "#zip://" + name;
    }
    return null;
  }

  /**
   * Clears the zip cache, deletes the file for the currently stored name, then resets zipEntries
   * and the stored name. It returns true whether or not a file was deleted.
   */
  public boolean removeExternalEmotionZip()
  {
    PathUtils.clearZipCache();
    final File file = new File(getExternalEmojiPath(SharedPrefs.getStringFrom(
      "expression", "external_emotion_emoji",
      "") + ".emj"));
    FileHelper.deleteQuietly(file);
    zipEntries = null;
    SharedPrefs.putStringIn("expression",
      "external_emotion_emoji", "");
    return true;
  }

  /**
   * Copies the stream to "<name>.emj.tmp" and opens it as a zip to collect entry names; an
   * unreadable archive throws out of this method before anything is published. It then renames the
   * file into place, returning false if the rename fails. Only after that does it clear the zip
   * cache and publish the entries and name. The finally block removes the temporary file, and the
   * input stream is left for the caller to close.
   */
  public boolean saveExternalEmotionZip(final InputStream is, final String name) throws IOException
  {
    final File file = new File(getExternalEmojiPath(name + ".emj"));
    final File tmpFile = new File(getExternalEmojiPath(name + ".emj")
      + ".tmp");
    FileOutputStream tmp = null;
    ZipFile zipFile = null;
    try
    {
      tmp = new FileOutputStream(tmpFile);
      IoUtils.copy(is, tmp);
      tmp.close();
      zipFile = new ZipFile(tmpFile);
      final Set<String> entries = new HashSet<String>();
      for (final Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); )
      {
        final ZipEntry ze = e.nextElement();
        entries.add(ze.getName());
      }
      zipFile.close();
      if (!tmpFile.renameTo(file))
      {
        return false;
      }
      PathUtils.clearZipCache();
      zipEntries = entries;
      SharedPrefs.putStringIn("expression",
        "external_emotion_emoji", name);
      return true;
    }
    finally
    {
      IoUtils.closeQuietly((Object) zipFile);
      FileHelper.deleteQuietly(tmpFile);
    }
  }

  /**
   * Looks up the package in the cached list and needs its deserialized DownloadInfo; without
   * either it returns false. The file goes to the emotions folder under the info's file name,
   * keyed by emotionKey(packageId), under the listener group 4 registered in init, with the record
   * as the item's extra.
   */
  public synchronized boolean downloadEmotionPackage(final String packageId,
                                                     final DownloadManager.DownloadListener listener)
  {
    final EmotionPackageRecord record = CollectionUtils.find(emotionPackages, packageId,
      new CollectionUtils.KeyExtractor<EmotionPackageRecord, String>()
      {

        @Override
        public String getKey(final EmotionPackageRecord input)
        {
          return input != null ? input.getId() : null;
        }
      });
    if (record == null || record.getDeserialized() == null)
      return false;
    final DownloadInfo info = record.getDeserialized().getDownloadInfo();
    if (info == null)
    {
      return false;
    }
    else
    {
      // post to downloader
      final DownloadManager manager = DownloadManager.getInstance();
      final String localPath = EmotionManager.this.getEmotionPath(info.getFileName());
      final String key = emotionKey(packageId);

      manager.download(key, 4, localPath, info, true, record, listener);
      return true;
    }
  }

  /**
   * Same as downloadEmotionPackage for custom packages: the target is the custom emotions folder,
   * the key is customEmotionKey(packageId), and the group is 6, which matches the second listener
   * in init.
   */
  public synchronized boolean downloadCustomEmotion(final String packageId,
                                                    final DownloadManager.DownloadListener listener)
  {
    final CustomEmotionPackageRecord record = CollectionUtils.find(customEmotions, packageId,
      new CollectionUtils.KeyExtractor<CustomEmotionPackageRecord, String>()
      {
        @Override
        public String getKey(final CustomEmotionPackageRecord input)
        {
          return input != null ? input.getId() : null;
        }
      });
    if (record == null || record.getDeserialized() == null)
      return false;
    final DownloadInfo info = record.getDeserialized().getDownloadInfo();
    if (info == null)
    {
      return false;
    }
    else
    {
      // post to downloader
      final DownloadManager manager = DownloadManager.getInstance();
      final String localPath = EmotionManager.this.getCustomEmotionPath(info.getFileName());
      final String key = customEmotionKey(packageId);
      manager.download(key, 6, localPath, info, record, listener);
      return true;
    }
  }

  /**
   * Needs a cached record with a non-empty local path. If clearing the local file throws, the
   * error is printed and the removal broadcast is still sent and true returned.
   */
  public synchronized boolean removeCustomEmotion(final String packageId)
  {
    final CustomEmotionPackageRecord record = CollectionUtils.find(customEmotions, packageId,
      new CollectionUtils.KeyExtractor<CustomEmotionPackageRecord, String>()
      {
        @Override
        public String getKey(final CustomEmotionPackageRecord input)
        {
          return input != null ? input.getId() : null;
        }
      });
    if (record == null || StringUtils2.isEmpty(record.getLocalPath()))
      return false;
    try
    {
      record.clearLocalFile(DbManager.getInstance().getMainDb());
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
    ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase.putIdExtra(null, record),
      "emoji.input.freekeyboard.CUSTOM_EMOTION_REMOVED");
    return true;
  }

  /**
   * Same removal flow as removeCustomEmotion for regular packages, broadcasting EMOTION_REMOVED
   * instead.
   */
  public synchronized boolean removeEmotionPackage(final String packageId)
  {
    final EmotionPackageRecord record = CollectionUtils.find(emotionPackages, packageId,
      new CollectionUtils.KeyExtractor<EmotionPackageRecord, String>()
      {
        @Override
        public String getKey(final EmotionPackageRecord input)
        {
          return input != null ? input.getId() : null;
        }
      });
    if (record == null || StringUtils2.isEmpty(record.getLocalPath()))
      return false;
    try
    {
      record.clearLocalFile(DbManager.getInstance().getMainDb());
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
    ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase.putIdExtra(null, record),
      "emoji.input.freekeyboard.EMOTION_REMOVED");
    return true;
  }

  /**
   * Target folder for regular package downloads, created by getDir if absent.
   */
  public String getEmotionPath(final String name)
  {
    return context.getDir("emotions", Context.MODE_PRIVATE).getAbsolutePath() + "/" + name;
  }

  /**
   * Folder used both by downloadCustomEmotion and by the asset copy in initLocalCustomPackages.
   */
  public String getCustomEmotionPath(final String name)
  {
    return context.getDir("custom_emotions", Context.MODE_PRIVATE).getAbsolutePath() + "/" + name;
  }

  /**
   * Task that converts a composed file to GIF or MP4, copies it to the temp folder and commits it.
   * onStart reports the start, compute produces the file, and onResult passes it to onFileReady.
   */
  public static class ExpressionCommitTask implements ExpressionTask
  {
    private CommitParams parameter;
    private String key;
    private KeyboardSettings ui;

    public ExpressionCommitTask(final String expressionKey, final KeyboardSettings ui,
                                final CommitParams parameter)
    {
      this.parameter = parameter;
      this.key = StringUtils2.valueOf((Object) expressionKey);
      this.ui = ui;
    }

    /**
     * 提前做copy
     */
    public File prepareExpressionFile()
    {
      File file = null;
      if (key == null || parameter == null || parameter.file == null)
      {
        StatUtil.FeatureStats.reportCustomEmojiSendFail(key, "EditInfo");
        return file;
      }

      // The output format follows ShareHelper.acceptsGif for this key: GIF when accepted, MP4
      // otherwise.
      final boolean isGif = ShareHelper.acceptsGif(key);
      if (isGif)
      {
        file = EmotionManager.getInstance().toGifFile(parameter.file, null);
      }
      else
      {
        file = EmotionManager.getInstance().toMp4File(parameter.file, null);
      }

      if (file != null && file.isFile())
      {
        // The copy is named from the converted file's hash code, e.g. "<temp>/exp12345.gif". The
        // same converted file maps to the same name, so a later send overwrites the earlier copy.
        StringBuffer filename = new StringBuffer();
        filename.append(FileUtils.getTempDir());
        filename.append(File.separator);
        filename.append("exp");
        filename.append(file.hashCode());
        filename.append(isGif ? ".gif" : ".mp4");
        File dest = new File(filename.toString());
        if (!FileUtils.copyFile(file.getAbsolutePath(), dest.getAbsolutePath()))
          dest = null;
        file = dest;

        // Each failure stage reports its own reason: "EditInfo" for missing input, "Convert" when
        // conversion gives no file, "Copy" when the temp copy fails.
        if ((file == null))
        {
          StatUtil.FeatureStats.reportCustomEmojiSendFail(key, "Copy");
        }
      }
      else
      {
        StatUtil.FeatureStats.reportCustomEmojiSendFail(key, "Convert");
        file = null;
      }

      return file;
    }

    @Override
    public Object compute()
    {
      return prepareExpressionFile();
    }

    @Override
    public void onStart()
    {
      StatUtil.FeatureStats.reportCustomEmojiSendStart(key);
    }

    /**
     * A null file shows the share failure; otherwise the copy is committed through commitCustom
     * and the send end is reported.
     */
    public void onFileReady(File file)
    {
      if (file == null)
        ShareHelper.onShareFailed(MainApp.getInstance());
      else
      {
        EmotionManager.getInstance().commitCustom(key, ui, file);
        StatUtil.FeatureStats.reportCustomEmojiSendEnd(key);
      }
    }

    @Override
    public void onResult(Object result)
    {
      onFileReady((File) result);
    }
  }

  /**
   * Parameters for commitComposed. The type defaults to COMMIT_GIF, the only type that method
   * queues.
   */
  public static class CommitParams
  {
    public static final int COMMIT_GIF = 2;
    public int type = COMMIT_GIF;
    public File file;

    public CommitParams(File f)
    {
      file = f;
    }
  }

  @Override
  public void init(Context ctx)
  {
    // The context must be set first: the request and the listeners below use it through path
    // helpers and broadcasts.
    context = ctx;

    // Starts the daily refresh through dataHandler instead of syncing inline.
    sendDataRequest(0);
    // Listener group 4 matches downloadEmotionPackage. It broadcasts start, progress, failure and
    // success, reports statistics and saves the downloaded file path on the record.
    DownloadManager.getInstance().addListener(4, new DownloadManager.DownloadListener()
    {
      @Override
      public void onStart(final DownloadManager.DownloadItem item)
      {
        // Items whose extra is not an EmotionPackageRecord are still broadcast, but their
        // statistics use an empty group id.
        final EmotionPackageRecord record = item.extra instanceof EmotionPackageRecord ? (EmotionPackageRecord) item.extra : null;
        ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
          .putIdExtra(null, item.extra), "emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_START");
        final String groupId = record == null ? "" : record.getId();
        StatUtil.FeatureStats.reportEmojiDownloadStart(groupId);
        // The download-type preference for this group is logged here and again after download;
        // onPostProcess then removes it.
        StatUtil.FeatureStats.logEmotionDownloadType(SharedPrefs.getString2("PREF_KEY_DOWNLOAD_TYPE_" + groupId), groupId);
      }

      @Override
      public void onProgress(final DownloadManager.DownloadItem item, final long currentLength)
      {
        ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
          .putProgressAndLength(null, item.extra, currentLength, item.length), "emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS");
      }

      @Override
      public void onFailed(final DownloadManager.DownloadItem item, final boolean paused,
                           final String message)
      {
        ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
          .putCancelledAndMsg(null, item.extra, paused, message), "emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_FAILED");
        final String groupId = item.extra instanceof EmotionPackageRecord ? ((EmotionPackageRecord) item.extra).getId()
          : "";
        StatUtil.FeatureStats.reportEmojiDownloadFail(groupId, paused);
      }

      @Override
      public boolean onPostProcess(final DownloadManager.DownloadItem item)
      {
        // Reports success and the download type, clears the type preference, and saves the local
        // path before returning true.
        final String groupId = item.extra instanceof EmotionPackageRecord ? ((EmotionPackageRecord) item.extra).getId()
          : "";
        StatUtil.FeatureStats.reportEmojiDownloadOk(groupId);
        StatUtil.FeatureStats.logEmotionDownloadedType(SharedPrefs.getString2("PREF_KEY_DOWNLOAD_TYPE_" + groupId), groupId);
        SharedPrefs.removeAll(new String[]{"PREF_KEY_DOWNLOAD_TYPE_" + groupId});
        persistRecord(item);
        return true;
      }

      void persistRecord(final DownloadManager.DownloadItem item)
      {
        try
        {
          // Only regular package records are saved; other extras are skipped, and database errors
          // are printed.
          if (item.extra instanceof EmotionPackageRecord)
          {
            final EmotionPackageRecord record = (EmotionPackageRecord) item.extra;
            final Database db = DbManager.getInstance().getMainDb();
            record.saveLocalPath(db, item.localPath);
          }
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onSuccess(final DownloadManager.DownloadItem item)
      {
        try
        {
          if (item.extra instanceof EmotionPackageRecord)
          {
            final EmotionPackageRecord record = (EmotionPackageRecord) item.extra;
            // The status row written by saveDownloadStatus is deleted once the download succeeds.
            deleteDownloadStatus(record.getId());
            // Locks the manager because emotionPackages is the cache the synchronized setters and
            // getters use.
            synchronized (EmotionManager.this)
            {
              record.syncLocalDownloads(emotionPackages);
            }
            //同步下载数据给server
            ImeServiceApi.getInstance().reportEvent(EventKeys.EMOTION_DOWNLOAD, record.getId());

            ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
              .putIdAndLocalPath(null, item.extra, record.getLocalPath()), "emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS");
          }
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
      }

    });

    // Listener group 6 matches downloadCustomEmotion. It mirrors the regular listener, but there
    // is no status row to delete, and the success broadcast carries the local download count.
    DownloadManager.getInstance().addListener(6, new DownloadManager.DownloadListener()
    {
      @Override
      public void onStart(final DownloadManager.DownloadItem item)
      {
        final CustomEmotionPackageRecord record = item.extra instanceof CustomEmotionPackageRecord ? (CustomEmotionPackageRecord) item.extra
          : null;
        ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
          .putIdExtra(null, item.extra), "emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_START");
        StatUtil.FeatureStats.reportCustomEmojiDownloadStart(item.extra instanceof CustomEmotionPackageRecord
          ? ((CustomEmotionPackageRecord) item.extra).getId() : "");
      }

      @Override
      public void onProgress(final DownloadManager.DownloadItem item, final long currentLength)
      {
        ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
          .putProgressAndLength(null, item.extra, currentLength, item.length), "emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS");
      }

      @Override
      public void onFailed(final DownloadManager.DownloadItem item, final boolean paused,
                           final String message)
      {
        ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
          .putCancelledAndMsg(null, item.extra, paused, message), "emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED");
        final String groupId = item.extra instanceof CustomEmotionPackageRecord ? ((CustomEmotionPackageRecord) item.extra)
          .getId()
          : "";
        StatUtil.FeatureStats.reportCustomEmojiDownloadFail(groupId, paused);
      }

      @Override
      public boolean onPostProcess(final DownloadManager.DownloadItem item)
      {
        // Reports success for custom packages and saves the local path; unlike the regular
        // listener, no download-type preference is involved.
        final String packageId = item.extra instanceof CustomEmotionPackageRecord ? ((CustomEmotionPackageRecord) item.extra)
          .getId() : "";
        StatUtil.FeatureStats.reportCustomEmojiDownloadOk(packageId);
        persistCustomRecord(item);
        return true;
      }

      void persistCustomRecord(final DownloadManager.DownloadItem item)
      {
        try
        {
          if (item.extra instanceof CustomEmotionPackageRecord)
          {
            final CustomEmotionPackageRecord record = (CustomEmotionPackageRecord) item.extra;
            final Database db = DbManager.getInstance().getMainDb();
            record.saveLocalPath(db, item.localPath);
          }
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void onSuccess(final DownloadManager.DownloadItem item)
      {
        try
        {
          if (item.extra instanceof CustomEmotionPackageRecord)
          {
            final CustomEmotionPackageRecord record = (CustomEmotionPackageRecord) item.extra;
            // Locks the manager while updating the record against customEmotions, the cache shared
            // with the synchronized methods.
            synchronized (EmotionManager.this)
            {
              record.syncLocalDownloads(customEmotions);
            }

            //同步下载数据给server
            ImeServiceApi.getInstance().reportEvent(EventKeys.CUSTOM_EMOTION_DOWNLOAD, record.getId());
            ErrorReporter.broadcast(context, uiHandler, SkinPackageRecordBase
              .putIdAndDownloadNum(null, item.extra, record.getLocalDownloads()),
              "emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS");
          }
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
      }

    });
  }

  /**
   * Returns the same "EmotionMgr" tag that the logger uses.
   */
  @Override
  public String getName()
  {
    return "EmotionMgr";
  }
}
