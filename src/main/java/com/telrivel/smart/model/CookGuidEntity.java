/*
 * Persists guide entries in the xUtils table "cookguid", with no HTTP parser attached. The
 * convenience constructors derive the unique key loc_code by joining loc and code, so each
 * loc/code pair keeps at most one stored row.
 */
package com.telrivel.smart.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "cookguid")
public class CookGuidEntity {
    @Column(name = "id",isId = true,autoGen = true)
    private int id;
    @Column(name = "loc")
    private String loc;
    @Column(name = "code")
    private String code;
    @Column(name = "color")
    private int color;
    @Column(name = "title")
    private String title;
    /**
     * NOT NULL plus ON CONFLICT REPLACE: saving an entry whose loc_code already exists replaces
     * the whole stored row.
     */
    @Column(name = "loc_code",property = "NOT NULL UNIQUE ON CONFLICT REPLACE")
    private String loc_code;
    @Column(name = "headr")
    private String headr;
    @Column(name = "detail")
    private String detail;
    @Column(name = "flag")
    private int flag;
    @Column(name = "rootinfo")
    private String rootinfo;

    /**
     * Leaves every field at its default, so loc_code must be set before saving because its column
     * is NOT NULL.
     */
    public CookGuidEntity(){}

    public CookGuidEntity(String loc, String code, int flag,String title,int color){
        this.code = code;
        this.loc = loc;
        this.flag = flag;
        this.title = title;
        this.color = color;
        // Plain concatenation with no separator: loc "A" and code "12" give "A12", and so do loc
        // "A1" and code "2", so such entries share one key. A null loc becomes the text "null".
        this.loc_code = this.loc+this.code;
    }

    public CookGuidEntity(String loc, String code, int flag,String title,int color,String headr, String detail,String rootinfo) {
        this.code = code;
        this.loc = loc;
        this.flag = flag;
        this.title = title;
        this.color = color;
        this.headr=headr;
        this.detail = detail;
        this.loc_code = this.loc+this.code;
        this.rootinfo = rootinfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLoc() {
        return loc;
    }

    /**
     * Neither setLoc nor setCode recomputes loc_code; it changes only in the constructors or
     * through setLoc_code.
     */
    public void setLoc(String loc) {
        this.loc = loc;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLoc_code() {
        return loc_code;
    }

    public void setLoc_code(String loc_code) {
        this.loc_code = loc_code;
    }

    public String getHeadr() {
        return headr;
    }

    public void setHeadr(String headr) {
        this.headr = headr;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getRootinfo() {
        return rootinfo;
    }

    public void setRootinfo(String rootinfo) {
        this.rootinfo = rootinfo;
    }
}
