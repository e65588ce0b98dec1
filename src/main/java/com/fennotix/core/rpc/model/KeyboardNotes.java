/*
 * One stored note: a table row with an auto-incremented id, its text and a time in milliseconds
 * since the epoch.
 */
package com.fennotix.core.rpc.model;

import net.selvarel.AutoIncrement;
import net.selvarel.Column;
import net.selvarel.PrimaryKey;
import net.selvarel.Table;

/** A note of the notes panel. */
@Table(name = "KeyboardNotes")
public class KeyboardNotes {
    @PrimaryKey(name = "id")
    @AutoIncrement
    int id;
    @Column(name = "content")
    String content;
    @Column(name = "time")
    long time;

    public KeyboardNotes() {
    }

    /**
     * The time is set to the moment of creation; the id is left 0 here.
     */
    public KeyboardNotes(String content) {
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
