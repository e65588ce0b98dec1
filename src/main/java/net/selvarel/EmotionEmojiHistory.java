/*
 * Keeps a usage history for each emoji code in the EmotionEmojiHistory table. use inserts a first
 * row with useCount 1, or increments the row that already exists. loadAll reads back up to max
 * rows ordered by id. Failures are logged and turned into FAILED or an empty list rather than
 * thrown.
 */
package net.selvarel;

import com.fennotix.util.FieldUnobfuscatable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "EmotionEmojiHistory")
public class EmotionEmojiHistory implements FieldUnobfuscatable {
    @PrimaryKey(name = "id")
    @AutoIncrement
    long id;
    /**
     * Indexed because use looks rows up by it. It is stored as a long, while use takes an int and
     * queries with the boxed int value.
     */
    @Column(name = "code")
    @Index
    long code;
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

    public long getCode() {
        return this.code;
    }

    public long getCreateAt() {
        return this.createAt;
    }

    public long getId() {
        return this.id;
    }

    public long getUpdateAt() {
        return this.updateAt;
    }

    public long getUseCount() {
        return this.useCount;
    }

    public void setCode(long code) {
        this.code = code;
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

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public static List<EmotionEmojiHistory> loadAll(Database db, int max) {
        List<EmotionEmojiHistory> list;
        try {
            // A null result and a thrown exception both give an empty list, so callers never
            // receive null.
            list = db.queryAll(QueryBuilder.from(EmotionEmojiHistory.class).orderBy("id", true).limit(max));
            if (list == null) {
                list = new ArrayList();
            }
        } catch (Exception e) {
            log.warn("loadAll: ", e);
            list = new ArrayList();
        }
        return list;
    }

    public static int use(Database db, int code) {
        EmotionEmojiHistory history = null;
        int result = FAILED;
        long now = System.currentTimeMillis();
        try {
            // If this lookup fails, history stays null, and the next block treats the code as new
            // and inserts a row.
            history = (EmotionEmojiHistory) db.queryFirst(QueryBuilder.from(EmotionEmojiHistory.class).where("code", "=", Integer.valueOf(code)));
        } catch (Exception e) {
            log.warn("use: ", e);
        }
        try {
            if (history == null) {
                history = new EmotionEmojiHistory();
                history.setId(0);
                history.setCode((long) code);
                // A first use counts as one, so useCount equals the number of successful use calls
                // for this code.
                history.setUseCount(1);
                history.setCreateAt(now);
                history.setUpdateAt(now);
                db.insert(history);
                result = SAVED;
            } else {
                history.setUseCount(history.getUseCount() + 1);
                history.setUpdateAt(now);
                // Only useCount and updateAt are written, so createAt keeps the time of the first
                // use. Example: a row at 2 becomes 3 and the call returns UPDATED.
                db.update(history, "useCount", "updateAt");
                result = UPDATED;
            }
            if (log.isDebugEnabled()) {
                log.debug("use code:" + Integer.toHexString(code) + " useCount:" + history.getUseCount() + " updateAt:" + history.getUpdateAt());
            }
        } catch (Exception e2) {
            log.warn("use: ", e2);
            result = FAILED;
        }
        return result;
    }
}
