/*
 * Stores a set of collected emotion items, one row per uri, in the EmotionCollection table, and
 * tracks how often each item is used. add filters a batch of strings and inserts what is left in
 * one insertAll call: it drops blanks, missing files and uris already stored, and turns existing
 * local paths into uri form. use raises the count of a row that already exists, and exists only
 * checks whether a row is present. All three look rows up by the indexed uri column and report the
 * outcome as an int code or a boolean instead of throwing.
 */
package net.selvarel;

import android.text.TextUtils;

import com.fennotix.util.FieldUnobfuscatable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "EmotionCollection")
public class EmotionCollection implements FieldUnobfuscatable {
    @PrimaryKey(name = "id")
    @AutoIncrement
    long id;
    /**
     * The lookup key for use, add and exists. add stores local paths here only after
     * PathUtils.toUri, so use and exists find such a row only when callers pass the same converted
     * form.
     */
    @Column(name = "uri")
    @Index
    String uri;
    /**
     * Starts at 0 when add creates the row and grows by one with each use call that succeeds.
     */
    @Column(name = "useCount")
    long useCount;
    @Column(name = "createAt")
    long createAt;
    @Column(name = "updateAt")
    long updateAt;

    /**
     * Result codes of use and add. NOT_EXIST comes only from use, when no row matches or the
     * lookup throws.
     */
    public static final int FAILED = 0;
    public static final int SAVED = 1;
    public static final int UPDATED = 2;
    public static final int DELETED = 1;
    public static final int NOT_EXIST = 3;
    static final Logger log = LoggerFactory.getLogger("EmotionCollection");

    public long getCreateAt() {
        return this.createAt;
    }

    public long getId() {
        return this.id;
    }

    public long getUpdateAt() {
        return this.updateAt;
    }

    public String getUri() {
        return this.uri;
    }

    public long getUseCount() {
        return this.useCount;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public static int use(Database db, String uri) {
        EmotionCollection collection;
        // Stays NOT_EXIST when the lookup returns null or fails, because use never creates a row;
        // add must have stored the uri first.
        int result = NOT_EXIST;
        long now = System.currentTimeMillis();
        try {
            collection = (EmotionCollection) db.queryFirst(QueryBuilder.from(EmotionCollection.class).where("uri", "=", uri));
        } catch (Exception e) {
            log.warn("use: ", e);
            collection = null;
        }
        if (collection != null) {
            try {
                collection.setUseCount(collection.getUseCount() + 1);
                collection.setUpdateAt(now);
                // Only the two changed columns are written, so uri and createAt stay untouched.
                // Example: a row at useCount 4 becomes 5 with updateAt set to now, and the call
                // returns UPDATED.
                db.update(collection, "useCount", "updateAt");
                result = UPDATED;
                if (log.isDebugEnabled()) {
                    log.debug("use id:" + Long.toString(collection.getId()) + " useCount:" + collection.getUseCount() + " updateAt:" + collection.getUpdateAt());
                }
            } catch (Exception e) {
                log.warn("use: ", e);
                result = FAILED;
            }
        }
        return result;
    }

    public static int add(Database db, List<String> uris) {
        // A null db, or a list that is null or empty (CollectionUtils.size under 1), returns
        // FAILED before any query runs.
        if (db == null || CollectionUtils.size(uris) <= 0) {
            return FAILED;
        }
        List<String> addIds = new ArrayList(uris.size());
        for (String uri : uris) {
            if (!TextUtils.isEmpty(uri)) {
                // Local paths are only accepted if the file exists, and are stored in uri form
                if (!PathUtils.isUri(uri)) {
                    File file = new File(uri);
                    if (!file.exists()) {
                        continue;
                    }
                    uri = PathUtils.toUri(uri);
                }
                try {
                    // Skips a uri that is already stored. If this lookup itself throws, the catch
                    // only logs, so the uri is still queued for insert.
                    if (db.queryFirst(QueryBuilder.from(EmotionCollection.class).where("uri", "=", uri)) != null) {
                        continue;
                    }
                } catch (Exception e) {
                    log.warn("add: ", e);
                }
                // Duplicates within one call are not merged: a uri that appears twice passes the
                // stored-row check both times and is queued twice.
                addIds.add(uri);
            }
        }
        int n;
        try {
            long now = System.currentTimeMillis();
            List<EmotionCollection> collections = new ArrayList(addIds.size());
            for (String uri : addIds) {
                EmotionCollection collection = new EmotionCollection();
                collection.setId(0);
                collection.setUri(uri);
                collection.setUseCount(0);
                collection.setCreateAt(now);
                collection.setUpdateAt(now);
                collections.add(collection);
                // each entry gets its own timestamp
                now++;
            }
            // A single batch write. SAVED only means insertAll returned without throwing, whatever
            // number of uris was queued.
            db.insertAll((List) collections);
            n = SAVED;
        } catch (Exception e) {
            log.warn("add: ", e);
            n = FAILED;
        }
        return n;
    }

    /**
     * Returns false both when no row matches and when the lookup throws, so a database error looks
     * the same as an absent row.
     */
    public static boolean exists(Database db, String uri) {
        EmotionCollection collection;
        boolean result = false;
        try {
            collection = (EmotionCollection) db.queryFirst(QueryBuilder.from(EmotionCollection.class).where("uri", "=", uri));
        } catch (Exception e) {
            log.warn("exists: ", e);
            collection = null;
        }
        if (collection != null) {
            result = true;
        }
        return result;
    }
}
