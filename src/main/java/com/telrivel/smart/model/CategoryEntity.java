/*
 * Maps one category both to the xUtils table "category" and to an HTTP response parsed by
 * JsonResponseParser. Each field is bound to an F_-prefixed column, so the same object can be
 * filled from the server and then stored locally.
 */
package com.telrivel.smart.model;

import com.telrivel.smart.utils.JsonResponseParser;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "category")
@HttpResponse(parser = JsonResponseParser.class)
public class CategoryEntity {
    @Column(name = "cid", isId = true, autoGen = true, property = "NOT NULL")
    private int cid;
    /**
     * With UNIQUE ON CONFLICT REPLACE, SQLite deletes the existing row with the same F_Id and
     * inserts the new one. Re-saving a fetched list therefore overwrites entries instead of
     * duplicating them, and each replaced row gets a new cid.
     */
    @Column(name = "F_Id", property = "UNIQUE ON CONFLICT REPLACE")
    private String f_Id;
    @Column(name = "F_Language")
    private String f_Language;
    @Column(name = "F_EnCode")
    private String f_EnCode;
    @Column(name = "F_FullName")
    private String f_FullName;
    @Column(name = "F_ImgUrl")
    private String f_ImgUrl;
    /**
     * This is a primitive int, so a missing value ends up as 0.
     */
    @Column(name = "F_SortCode")
    private int f_SortCode;
    @Column(name = "F_IconUrl")
    private String f_IconUrl;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getF_Id() {
        return f_Id;
    }

    public void setF_Id(String f_Id) {
        this.f_Id = f_Id;
    }

    public String getF_Language() {
        return f_Language;
    }

    public void setF_Language(String f_Language) {
        this.f_Language = f_Language;
    }

    public String getF_EnCode() {
        return f_EnCode;
    }

    public void setF_EnCode(String f_EnCode) {
        this.f_EnCode = f_EnCode;
    }

    public String getF_FullName() {
        return f_FullName;
    }

    public void setF_FullName(String f_FullName) {
        this.f_FullName = f_FullName;
    }

    public String getF_ImgUrl() {
        return f_ImgUrl;
    }

    public void setF_ImgUrl(String f_ImgUrl) {
        this.f_ImgUrl = f_ImgUrl;
    }

    public int getF_SortCode() {
        return f_SortCode;
    }

    public void setF_SortCode(int f_SortCode) {
        this.f_SortCode = f_SortCode;
    }

    public String getF_IconUrl() {
        return f_IconUrl;
    }

    public void setF_IconUrl(String f_IconUrl) {
        this.f_IconUrl = f_IconUrl;
    }
}
