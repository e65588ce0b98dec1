/*
 * Maps rows of the legacy express table to objects through field annotations and offers loadAll
 * and drop, which EmotionUtil.upgradeEmotionCollectionDb calls to read collected items and then
 * remove the table.
 */
package net.selvarel;

import com.fennotix.util.FieldUnobfuscatable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The annotation names pick the table and column names that are read from the legacy database.
 */
@Table(name = "express")
public class ExpressionItem implements FieldUnobfuscatable {
	static final Logger log = LoggerFactory.getLogger("ExpressionItem");
    /**
     * Auto-incremented key; getId widens it to long.
     */
    @Property(name = "_id")
    @AutoIncrement
	int id;

    @Column(name = "CODE")
    int code;

    @Column(name = "HINT")
    String hint;

    @Column(name = "PATH")
    String path;

    @Column(name = "TEXT")
    String text;

    @Column(name = "PKG_ID")
    String pkgId;

    @Column(name = "ADD_TIME")
    int addTime;

    @Property(name = "TYPE")
    int type;

    /**
     * Rows of this type are not copied by upgradeEmotionCollectionDb.
     */
    public static final int TYPE_ADD = 6;
    /**
     * Package id that loadAll filters on, so only rows stored under it are returned.
     */
    public static final String COLLECT_DEFAULT_ID = "2";

    /**
     * Returns null only when the table is absent; when the query yields null or throws, it returns
     * an empty list, and upgradeEmotionCollectionDb stops on null but goes on to drop the table on
     * an empty list. Rows are ordered by ADD_TIME.
     */
    public static List<ExpressionItem> loadAll(Database db) {
        List<ExpressionItem> expressions;
        try {
            if (!db.tableExists(ExpressionItem.class)) {
                return null;
            }
            expressions = db.query(QueryBuilder.of(ExpressionItem.class).where("PKG_ID", "=", COLLECT_DEFAULT_ID).orderBy("ADD_TIME", true));
            log.debug("loadAllCollection:" + CollectionUtils.size(expressions));
            if (null == expressions) {
                expressions = new ArrayList<>();
            }
        } catch (Exception ex) {
            log.warn("loadAllCollection: ", ex);
            expressions = new ArrayList<>();
        }
        return expressions;
    }

    public static void drop(Database db) {
        try {
            // A missing table makes this a no-op, and errors while dropping are logged rather than
            // thrown.
            if (!db.tableExists(ExpressionItem.class)) {
                return;
            }
            db.dropTable(ExpressionItem.class);
        } catch (Exception ex) {
            log.warn("drop: ", ex);
        }
    }

    public ExpressionItem(){

    }

    public int getAddTime() {
        return addTime;
    }

    public int getCode() {
        return code;
    }

    public String getHint() {
        return hint;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setAddTime(int time){
        addTime = time;
    }

    public void setCode(int code){
        this.code = code;
    }

    public void setHint(String hint){
        this.hint = hint;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setPkgId(String pkgId){
        this.pkgId = pkgId;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setType(int type){
        this.type = type;
    }
}
