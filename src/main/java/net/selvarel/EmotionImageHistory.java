/*
 * Records how emotion images are used, in the EmotionImageHistory table, one row per pair of
 * localPath and itemPath, and reads the rows back. The first time use sees a pair, it inserts a
 * row with useCount 1. After that it increments the count and refreshes updateAt. loadAll returns
 * up to max rows ordered by id. Errors are logged and turned into FAILED or an empty list rather
 * than passed on.
 */
package net.selvarel;

import com.fennotix.util.FieldUnobfuscatable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "EmotionImageHistory")
public class EmotionImageHistory implements FieldUnobfuscatable {
    @PrimaryKey(name = "id")
    @AutoIncrement
    long id;
    /**
     * itemId and name are written only when use inserts the row. Later calls for the same path
     * pair keep the first values, even when they pass different ones.
     */
    @Column(name = "itemId")
    String itemId;
    @Column(name = "itemPath")
    String itemPath;
    @Column(name = "localPath")
    String localPath;
    @Column(name = "name")
    String name;
    @Column(name = "useCount")
    long useCount;
    @Column(name = "createAt")
    long createAt;
    @Column(name = "updateAt")
    long updateAt;

    public static final int FAILED = 0;
    public static final int SAVED = 1;
    public static final int UPDATED = 2;
    static final Logger log = LoggerFactory.getLogger("EmotionEmojiHistory");

    public long getCreateAt() {
        return this.createAt;
    }

    public long getId() {
        return this.id;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getItemPath() {
        return this.itemPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getName() {
        return this.name;
    }

    public long getUpdateAt() {
        return this.updateAt;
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

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public static int use(Database db, String localPath, String itemPath, String itemId, String name) {
        EmotionImageHistory history = null;
        int result = FAILED;
        long now = System.currentTimeMillis();
        try {
            // A match needs both paths to be equal, so the same localPath with a different
            // itemPath is a separate row. If the query throws, history stays null and a new row is
            // inserted.
            history = (EmotionImageHistory) db.queryFirst(QueryBuilder.from(EmotionImageHistory.class).where("localPath", "=", localPath).and("itemPath", "=", itemPath));
        } catch (Exception e) {
            log.warn("use: ", e);
        }
        try {
            if (history == null) {
                history = new EmotionImageHistory();
                history.setId(0);
                history.setLocalPath(localPath);
                history.setItemPath(itemPath);
                history.setItemId(itemId);
                history.setName(name);
                // Counts the first use. On the next call, the existing row goes from 1 to 2 and
                // the result is UPDATED instead of SAVED.
                history.setUseCount(1);
                history.setCreateAt(now);
                history.setUpdateAt(now);
                db.insert(history);
                result = SAVED;
            } else {
                history.setUseCount(history.getUseCount() + 1);
                history.setUpdateAt(now);
                // Only useCount and updateAt are stored. The other columns, itemId and name among
                // them, are not rewritten.
                db.update(history, "useCount", "updateAt");
                result = UPDATED;
            }
            if (log.isDebugEnabled()) {
                log.debug("use localPath:" + localPath + " itemPath : " + itemPath + " useCount:" + history.getUseCount() + " updateAt:" + history.getUpdateAt());
            }
        } catch (Exception e2) {
            log.warn("use: ", e2);
            result = FAILED;
        }
        return result;
    }

    public static List<EmotionImageHistory> loadAll(Database db, int max) {
        List<EmotionImageHistory> list;
        try {
            // max is passed straight to limit. A null result and an exception both become an empty
            // list, so the caller never gets null.
            list = db.queryAll(QueryBuilder.from(EmotionImageHistory.class).orderBy("id", true).limit(max));
            if (list == null) {
                list = new ArrayList();
            }
        } catch (Exception e) {
            log.warn("loadAll: ", e);
            list = new ArrayList();
        }
        return list;
    }
}
