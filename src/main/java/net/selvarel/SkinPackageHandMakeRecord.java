/*
 * Maps one row of a table of locally made skin packages, with static helpers to list, find and
 * migrate rows and instance methods to insert, save and delete. Database failures in the list,
 * find, upgrade and save helpers are caught and turned into an empty list, null, a log entry or
 * false instead of being thrown. saveOrUpdate stamps the update time and then picks between a
 * partial update and a full replace, depending on whether the id already has a row.
 */
package net.selvarel;

import com.fennotix.util.FieldUnobfuscatable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "SkinPackageHandMakeRecord")
public class SkinPackageHandMakeRecord implements FieldUnobfuscatable {

    static final Logger log = LoggerFactory.getLogger("SkinPackageHandMakeRecord");


    public static final long DEFAULT_ID = 1;
    /**
     * Stays null until the database assigns it on insert; saveOrUpdate treats a null id as a row
     * not yet stored.
     */
    @PrimaryKey(name = "id")
    @AutoIncrement
    Long id;
    @Column(name = "name")
    String name;
    @Column(name = "updateAt")
    long updateAt;
    @Column(name = "createAt")
    long createAt;
    @Column(name = "checked")
    boolean checked;
    @Column(name = "status")
    int status;
    @Column(name = "localPath")
    String localPath;
    @Column(name = "length")
    long length;
    @Column(name = "md5")
    String md5;

    /**
     * Any query failure yields a new empty list, so callers can't tell an empty table from an
     * error.
     */
    public static List<SkinPackageHandMakeRecord> listAll(Database database) {
        List<SkinPackageHandMakeRecord> lst;
        try {
            lst = database.queryAll(SkinPackageHandMakeRecord.class);
        } catch (Exception e) {
            lst = new ArrayList<SkinPackageHandMakeRecord>();
        }
        return lst;
    }

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public static SkinPackageHandMakeRecord findById(Database database, int id) {
        SkinPackageHandMakeRecord record = null;
        try {
            record = database.queryById(SkinPackageHandMakeRecord.class, id);
        } catch (Exception e) {
        }
        return record;
    }

    /**
     * Runs only when the table already exists; a null statement from the helper means there is
     * nothing to change. Errors are logged, not rethrown, so a failed step does not stop the
     * caller.
     */
    public static void upgradeTable(Database db, int oldVersion, int newVersion) {
        try {
            Class<SkinPackageHandMakeRecord> type = SkinPackageHandMakeRecord.class;
            if (db.tableExists(type)) {
                UpgradeStatement statement = SqlUpgradeHelper.createUpgradeStatement(db, type);
                if (statement != null) {
                    log.info("SkinPackageHandMakeRecord upgrade: sql:" + statement.getSql());
                    db.execSql(statement.getSql());
                }
            }
        } catch (Exception e) {
            log.error("onUpgrade: ", e);
        }
    }

    public void delete(Database database) {
        database.delete(this);
    }

    public long getCreateAt() {
        return createAt;
    }

    public Long getId() {
        return id;
    }

    public long getLength() {
        return length;
    }


    public String getLocalPath() {
        return localPath;
    }

    public String getMd5() {
        return md5;
    }


    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }


    public long getUpdateAt() {
        return updateAt;
    }

    /**
     * Uses insert-or-ignore, so an existing row with the same key is left as it was and no error
     * is raised.
     */
    public void insert(Database database) {
        database.insertOrIgnore(this);
    }

    public boolean saveOrUpdate(Database database) {
        boolean success = true;
        try {
            // The timestamp is set before either branch so that both the partial update and the
            // replace write the new value.
            setUpdateAt(System.currentTimeMillis());
            // Example: id 4 with a stored row takes the update branch; a null id, or id 4 with no
            // stored row, takes replace.
            if (getId() != null &&
                    database.queryById(SkinPackageHandMakeRecord.class, getId()) != null) {
                // Only these three columns are written; changes to checked, status, length or md5
                // on this object are not stored on this path.
                database.update(this, "updateAt", "localPath", "name");
            } else {
                // Replace writes every column of this object.
                database.replace(this);
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }
}
