/*
 * Base for skin package rows whose main content is a serialized payload in the data column;
 * subclasses supply deserialize, and getDeserialized decodes lazily and caches the result until
 * setData replaces the bytes. initFromDeserialized builds a row from a decoded payload, copying
 * its id and download info into columns, and syncRecordsChecked uses it to insert new rows or
 * refresh the data of existing ones. Static helpers filter lists and pack or read record ids and
 * download progress in Intent extras. save inserts the whole row, while the other writers store
 * chosen columns through Database.update.
 */
package net.selvarel;

import android.content.Intent;

import com.fennotix.util.FieldUnobfuscatable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the decoded payload type returned by deserialize and held in the cache.
 */
public abstract class SkinPackageRecordBase<T extends JsonStruct> implements FieldUnobfuscatable {

    @Column(name = "data")
    byte[] data;

    /**
     * Set in initFromDeserialized from the payload's id number turned into text; rows and list
     * entries are matched on this value.
     */
    @PrimaryKey(name = "id")
    @NotNull
    @AutoIncrement
    String id;

    @Column(name = "createAt")
    long createAt;

    /**
     * Row timestamp set on creation; updateTime below is instead copied from the payload's
     * download info.
     */
    @Column(name = "updateAt")
    long updateAt;

    @Column(name = "checked")
    boolean checked;

    @Column(name = "updateTime")
    long updateTime;

    @Column(name = "length")
    long length;

    @Column(name = "md5")
    String md5;

    @Column(name = "downloads")
    int downloads;

    @Column(name = "localPath")
    String localPath;

    @Column(name = "url")
    String url;

    @Column(name = "localStatus")
    int localStatus;

    /**
     * Not stored; rebuilt from data on demand and cleared by setData.
     */
    @Ignore
    T deserialized;
    /**
     * Not stored; seeded from the payload's download count in loadAll and raised by
     * syncLocalDownloads.
     */
    @Ignore
    int localDownloads;

    /**
     * Decodes each payload up front and seeds localDownloads. Any exception, including a null
     * query result failing in the loop, replaces the whole result with an empty list, so partial
     * results are dropped.
     */
    public static <E extends SkinPackageRecordBase<?>> List<E> loadAll(Database database,
            Class<E> cls) {
        List<E> list = null;
        try {
            list = database.queryAll(cls);
            for (E f : list) {
                if (f != null) {
                    f.getDeserialized();
                    f.setLocalDownloads(f.getPackageInfoDownloads());
                }
            }
        } catch (Exception e) {
            list = new ArrayList<E>();
        }
        return list;
    }

    /**
     * The three filters below never return null: a null input gives an empty list, null entries
     * are skipped and order is kept.
     */
    public static <E extends SkinPackageRecordBase<?>> List<E> filterWithLocalPath(List<E> from) {
        List<E> list = new ArrayList<>();
        if (from != null) {
            for (E e : from) {
                if (e != null && e.hasLocalPath()) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    public static <E extends SkinPackageRecordBase<?>> List<E> filterWithoutLocalPath(List<E> from) {
        List<E> list = new ArrayList<>();
        if (from != null) {
            for (E e : from) {
                if (e != null && !e.hasLocalPath()) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    /**
     * Keeps only entries that both have a local path and are checked.
     */
    public static <E extends SkinPackageRecordBase<?>> List<E> filterCheckedWithLocalPath(
            List<E> from) {
        List<E> list = new ArrayList<>();
        if (from != null) {
            for (E e : from) {
                if (e != null && e.hasLocalPath() && e.isChecked()) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    /**
     * New records are saved with checked set to true.
     */
    public static <P extends JsonStruct, R extends SkinPackageRecordBase<P>> List<R> syncRecords(
            Database database,
            List<P> deserializedList, List<R> records, Class<P> pCls, Class<R> rCls) {
        return syncRecordsChecked(database, deserializedList, records, pCls, rCls, true);
    }

    /**
     * Returns null if the payload list or either class is null. Otherwise it returns one entry per
     * payload of type pCls, including nulls where createRecord failed; those nulls are skipped
     * when saving but stay in the result. Stored rows with no matching payload are not removed.
     */
    public static <P extends JsonStruct, R extends SkinPackageRecordBase<P>> List<R>
            syncRecordsChecked(
            Database database,
            List<P> deserializedList, List<R> records, Class<P> pCls, Class<R> rCls,
            boolean defalutChecked) {
        List<R> all = null;
        if (deserializedList != null && pCls != null && rCls != null) {
            all = new ArrayList<R>(
                    deserializedList.size());
            for (P p : deserializedList) {
                if (pCls.isInstance(p)) {
                    all.add(createRecord(p, rCls));
                }
            }

            CollectionUtils.KeyExtractor<R, String> extractor = new CollectionUtils.KeyExtractor<R, String>() {
                @Override
                public String getKey(R r) {
                    return r == null ? null : r.getId();
                }
            };
            // Records already known only get their data refreshed; new ones are inserted.
            for (R r : all) {
                if (r == null) {
                    continue;
                }
                // Example: with stored ids "5" and "9" and payloads with ids 5 and 7, record 5
                // only has its data refreshed and record 7 is inserted with checked set to
                // defalutChecked.
                R exists = CollectionUtils.findByKey(records, extractor.getKey(r), extractor);
                if (exists == null) {
                    r.setChecked(defalutChecked);
                    r.save(database);
                } else {
                    // initFromDeserialized set checked to false on r, but updateData writes only
                    // updateAt and data, so an existing row keeps its stored checked flag.
                    r.updateData(database);
                }
            }
        }
        return all;
    }

    /**
     * Uses the class's no-argument constructor; a null payload or any exception from construction
     * or init gives null.
     */
    public static <P extends JsonStruct, R extends SkinPackageRecordBase<P>> R createRecord(P p,
            Class<R> rCls) {
        R ret = null;
        if (p != null) {
            try {
                ret = rCls.newInstance();
                ret.initFromDeserialized(p);
            } catch (Exception e) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * The put helpers below create an Intent when given null and add extras only when obj is a
     * record, so any other obj leaves the intent as it came, except that putIdAndLocalPath adds
     * localPath for any obj. The id extra is skipped when the record's id is null.
     */
    public static <R extends SkinPackageRecordBase<?>> Intent putIdExtra(Intent intent,
            Object obj) {
        Intent result = (intent == null) ? new Intent() : intent;

        if (obj instanceof SkinPackageRecordBase<?>) {
            SkinPackageRecordBase<?> record = (SkinPackageRecordBase<?>) obj;
            if (record.getId() != null) {
                result.putExtra("id", record.getId());
            }
        }

        return result;
    }

    public static <R extends SkinPackageRecordBase<?>> Intent putIdAndDownloadNum(Intent intent,
            Object obj, int downloadNum) {
        Intent result = (intent == null) ? new Intent() : intent;

        if (obj instanceof SkinPackageRecordBase<?>) {
            SkinPackageRecordBase<?> record = (SkinPackageRecordBase<?>) obj;
            if (record.getId() != null) {
                result.putExtra("id", record.getId());
            }
            result.putExtra("downloadNum", downloadNum);
        }

        return result;
    }

    public static <R extends SkinPackageRecordBase<?>> Intent putProgressAndLength(Intent intent,
            Object obj, long progress, long length) {
        Intent result = (intent == null) ? new Intent() : intent;

        if (obj instanceof SkinPackageRecordBase<?>) {
            SkinPackageRecordBase<?> record = (SkinPackageRecordBase<?>) obj;
            if (record.getId() != null) {
                result.putExtra("id", record.getId());
            }
            result.putExtra("progress", progress);
            result.putExtra("length", length);
        }

        return result;
    }

    public static <R extends SkinPackageRecordBase<?>> Intent putIdAndLocalPath(Intent intent,
            Object obj, String localPath) {
        Intent result = (intent == null) ? new Intent() : intent;

        if (obj instanceof SkinPackageRecordBase<?>) {
            SkinPackageRecordBase<?> record = (SkinPackageRecordBase<?>) obj;
            if (record.getId() != null) {
                result.putExtra("id", record.getId());
            }
        }
        // A null or empty path adds no extra, so getLocalPathFromIntent then returns null.
        if (!StringUtils2.isEmpty(localPath)) {
            result.putExtra("localPath", localPath);
        }

        return result;
    }

    public static <R extends SkinPackageRecordBase<?>> Intent putCancelledAndMsg(Intent intent,
            Object obj,
            boolean cancelled, String msg) {
        Intent result = (intent == null) ? new Intent() : intent;

        if (obj instanceof SkinPackageRecordBase<?>) {
            SkinPackageRecordBase<?> record = (SkinPackageRecordBase<?>) obj;
            if (record.getId() != null) {
                result.putExtra("id", record.getId());
            }
            result.putExtra("cancelled", cancelled);
            // msg is put even when it is null.
            result.putExtra("msg", msg);
        }

        return result;
    }

    /**
     * The readers return defaults for a null intent; for an intent lacking the extra, Android
     * returns null for string extras and the given default for the others.
     */
    public static String getIdFromIntent(Intent intent) {
        return intent == null ? "" : intent.getStringExtra("id");
    }

    public static int getDownloadNumFromIntent(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra("downloadNum", 0);
    }

    public static long getProgressFromIntent(Intent intent) {
        return intent == null ? 0 : intent.getLongExtra("progress", 0);
    }

    public static long getLengthFromIntent(Intent intent) {
        return intent == null ? 0 : intent.getLongExtra("length", 0);
    }

    /**
     * Both a null intent and a missing extra count as cancelled.
     */
    public static boolean isCancelledFromIntent(Intent intent) {
        return intent == null ? true : intent.getBooleanExtra("cancelled", true);
    }

    public static String getMsgFromIntent(Intent intent) {
        return intent == null ? "" : intent.getStringExtra("msg");
    }

    public static String getLocalPathFromIntent(Intent intent) {
        return intent == null ? "" : intent.getStringExtra("localPath");
    }

    public static <R extends SkinPackageRecordBase<?>> void deleteAll(Database database,
            Class<R> rCls) {
        database.deleteAll(rCls);
    }

    /**
     * Writes the updateAt value already on the object, set when it was created, together with the
     * data bytes.
     */
    public void updateData(Database database) {
        database.update(this, "updateAt", "data");
    }

    /**
     * Decodes the data column into T; getDeserialized calls it with whatever bytes are stored,
     * including null.
     */
    public abstract T deserialize(byte[] data);

    // True if the parent directory holds any file whose name starts with the base name of localPath.
    public boolean hasLocalFile() {
        boolean exists = false;
        // A null or empty path gives false without touching the file system.
        if (!StringUtils2.isEmpty(localPath)) {
            File f = null;
            f = new File(localPath);
            final String fileName = FileHelper.getBaseName(f.getName());
            exists = FileHelper.anyMatch(f.getParentFile(), new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(fileName);
                }
            });
        }
        return exists;
    }

    /**
     * Same prefix test as hasLocalFile(), applied to the given path instead of the localPath
     * field; null or empty gives false.
     */
    public boolean hasLocalFile(final String localFileName) {
        boolean exists = false;
        if (!StringUtils2.isEmpty(localFileName)) {
            File f = new File(localFileName);
            final String fileName = FileHelper.getBaseName(f.getName());
            exists = FileHelper.anyMatch(f.getParentFile(), new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(fileName);
                }
            });
        }
        return exists;
    }

    public boolean hasLocalPath() {
        return !StringUtils2.isEmpty(localPath);
    }

    public long getCreateAt() {
        return createAt;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * A null result isn't cached, so deserialize is tried again on every call until it returns a
     * value.
     */
    public T getDeserialized() {
        if (deserialized == null) {
            deserialized = deserialize(data);
        }
        return deserialized;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public int getLocalDownloads() {
        return localDownloads;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Null when the payload can't be decoded; the getPackageInfo getters below then return 0 for
     * numbers and null for strings.
     */
    public DownloadInfo getPackageInfo() {
        DownloadInfo info = null;
        T deserial = getDeserialized();
        info = (deserial == null) ? null : ConfigFactory.getValueOf(deserial);
        return info;
    }

    public int getPackageInfoDownloads() {
        DownloadInfo info = getPackageInfo();
        return info == null ? 0 : info.getDownloads();
    }

    public long getPackageInfoLength() {
        DownloadInfo info = getPackageInfo();
        return info == null ? 0 : info.getLength();
    }

    public String getPackageInfoMd5() {
        DownloadInfo info = getPackageInfo();
        return info == null ? null : info.getMd5();
    }

    public long getPackageInfoUpdateTime() {
        DownloadInfo info = getPackageInfo();
        return info == null ? 0 : info.getUpdateTime();
    }

    public String getPackageInfoUrl() {
        DownloadInfo info = getPackageInfo();
        return info == null ? null : info.getUrl();
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Each entry with this id, including this object if it is in the list, gets localDownloads set
     * to this object's count plus one; entries other than this also take this object's url, md5,
     * length, updateTime and downloads. A null id or list does nothing.
     */
    public <E extends SkinPackageRecordBase<?>> void syncLocalDownloads(List<E> list) {
        if (list != null && id != null) {
            for (E v : list) {
                if (v != null && id.equals(v.getId())) {
                    v.setLocalDownloads(this.getLocalDownloads() + 1);
                }
                if (v != null && v != this && id.equals(v.getId())) {
                    v.setUrl(this.getUrl());
                    v.setMd5(this.getMd5());
                    v.setLength(this.getLength());
                    v.setUpdateTime(this.getUpdateTime());
                    v.setDownloads(this.getDownloads());
                }
            }
        }
    }

    /**
     * A plain insert, unlike the insert-or-ignore used for hand made rows.
     */
    public void save(Database database) {
        database.insert(this);
    }

    /**
     * Copies download info from the payload into the columns and writes them; when there is no
     * download info nothing changes, not even localPath.
     */
    public void saveLocalPath(Database database, String localPath) {
        DownloadInfo info = ConfigFactory.getValueOf(getDeserialized());
        if (info != null) {
            setUrl(info.getUrl());
            setMd5(info.getMd5());
            setLength(info.getLength());
            setUpdateTime(info.getUpdateTime());
            setDownloads(info.getDownloads());
            setLocalPath(localPath);
            database.update(this, "updateAt", "url", "md5", "length", "updateTime", "downloads",
                    "localPath");
        }
    }

    /**
     * A null payload leaves the object untouched. Otherwise checked is reset to false, both
     * timestamps get the current time, and download columns are filled only when download info
     * exists.
     */
    public void initFromDeserialized(T deserialized) {
        if (deserialized != null) {
            setChecked(false);
            setCreateAt(System.currentTimeMillis());
            setUpdateAt(System.currentTimeMillis());
            setId(ConfigFactory.toIdInteger(deserialized).toString());
            DownloadInfo info = ConfigFactory.getValueOf(deserialized);
            if (info != null) {
                setUrl(info.getUrl());
                setMd5(info.getMd5());
                setLength(info.getLength());
                setUpdateTime(info.getUpdateTime());
                setDownloads(info.getDownloads());
            }
            // setData clears the cache, so setDeserialized must come after it; in the other order
            // the cache would be emptied and the payload decoded again from the bytes.
            setData(ThriftUtil.toBytes(deserialized));
            setDeserialized(deserialized);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * True only when the stored md5 is non-empty and equals the md5 in the payload's download
     * info; a record with a null md5, never downloaded, gives false.
     */
    public boolean isPackageUnchanged() {
        boolean sameAsOld = false;
        DownloadInfo info = ConfigFactory.getValueOf(getDeserialized());
        if (info != null && !StringUtils2.isEmpty(md5)
                && StringUtils2.isEqual(md5, info.getMd5())) {
            sameAsOld = true;
        }
        return sameAsOld;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    /**
     * Clearing the cache makes the next getDeserialized decode the new bytes instead of returning
     * the old object.
     */
    public void setData(byte[] data) {
        this.data = data;
        deserialized = null;
    }

    public void setDeserialized(T deserialized) {
        this.deserialized = deserialized;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLocalDownloads(int localDownloads) {
        this.localDownloads = localDownloads;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Example: extra 6 (binary 110) with flag bits 4 gives true, and with bits 1 gives false; a
     * flag whose bits are 0 never matches.
     */
    public boolean hasFlag(ExtraFlag flag) {
        int extra = getExtra();
        return ((extra & flag.getBits()) != 0);
    }

    /**
     * Status, sequence and extra are read from the payload on each call, not from columns;
     * localStatus is the stored status.
     */
    public int getStatus() {
        return ConfigFactory.toCountInteger(getDeserialized());
    }

    public int getSequence() {
        return ConfigFactory.getPriorityOf(getDeserialized());
    }

    public int getExtra() {
        return ConfigFactory.getCategoryInteger(getDeserialized());
    }

    public String getName() {
        LocaleEntry entry = ConfigFactory.getKeyOf(getDeserialized());
        return entry == null ? "" : LanguageUtil.getLocalizedName(entry);
    }

    /**
     * When the payload has no name entry the result is "" and defName is not used.
     */
    public String getNameWithDefault(String defName) {
        LocaleEntry entry = ConfigFactory.getKeyOf(getDeserialized());
        return entry == null ? "" : LanguageUtil.lookupName(entry, defName, "");
    }

    public void saveChecked(Database database) {
        database.update(this, "updateAt", "checked");
    }

    /**
     * Checks the exact path, unlike hasLocalFile, which accepts any file in the folder whose name
     * starts with the base name.
     */
    public boolean localFileExists() {
        return StringUtils2.isEmpty(localPath) ? false : new File(localPath).exists();
    }

    /**
     * Resets the same columns saveLocalPath writes; data, checked and localStatus are kept, and
     * the method makes no file system call.
     */
    public void clearLocalFile(Database database) {
        setUrl(null);
        setMd5(null);
        setLength(0);
        setUpdateTime(0);
        setDownloads(0);
        setLocalPath(null);
        database.update(this, "updateAt", "url", "md5", "length", "updateTime", "downloads",
                "localPath");
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }
}
