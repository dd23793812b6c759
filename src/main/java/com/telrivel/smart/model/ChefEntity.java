/*
 * Maps one chef both to the xUtils table "chef" and to an HTTP response parsed by
 * JsonResponseParser. Its fields line up with the server's F_-prefixed columns, so an object
 * filled from the chef list can be stored as it is.
 */
package com.telrivel.smart.model;

import com.telrivel.smart.utils.JsonResponseParser;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.http.annotation.HttpResponse;

@Table(name = "chef")
@HttpResponse(parser = JsonResponseParser.class)
public class ChefEntity {
    @Column(name = "cid", isId = true, autoGen = true, property = "NOT NULL")
    private int cid;
    /**
     * When a chef is saved with an F_Id already stored, SQLite removes the old row and inserts
     * this one, so fields left null in the new object are not kept from the old row.
     */
    @Column(name = "F_Id", property = "UNIQUE ON CONFLICT REPLACE")
    private String f_Id;
    @Column(name = "F_EnCode")
    private String f_EnCode;
    @Column(name = "F_Language")
    private String f_Language;
    @Column(name = "F_SortCode")
    private int f_SortCode;
    @Column(name = "F_FullName")
    private String f_FullName;
    /**
     * Holds text exactly as received; nothing here checks that it is a valid URL.
     */
    @Column(name = "F_ChefiImgUrl")
    private String f_ChefiImgUrl;
    @Column(name = "F_ChefiDescribe")
    private String f_ChefiDescribe;
    @Column(name = "F_ChefiExperience")
    private String f_ChefiExperience;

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

    public String getF_EnCode() {
        return f_EnCode;
    }

    public void setF_EnCode(String f_EnCode) {
        this.f_EnCode = f_EnCode;
    }

    public String getF_Language() {
        return f_Language;
    }

    public void setF_Language(String f_Language) {
        this.f_Language = f_Language;
    }

    public int getF_SortCode() {
        return f_SortCode;
    }

    public void setF_SortCode(int f_SortCode) {
        this.f_SortCode = f_SortCode;
    }

    public String getF_FullName() {
        return f_FullName;
    }

    public void setF_FullName(String f_FullName) {
        this.f_FullName = f_FullName;
    }

    public String getF_ChefiImgUrl() {
        return f_ChefiImgUrl;
    }

    public void setF_ChefiImgUrl(String f_ChefiImgUrl) {
        this.f_ChefiImgUrl = f_ChefiImgUrl;
    }

    public String getF_ChefiDescribe() {
        return f_ChefiDescribe;
    }

    public void setF_ChefiDescribe(String f_ChefiDescribe) {
        this.f_ChefiDescribe = f_ChefiDescribe;
    }

    public String getF_ChefiExperience() {
        return f_ChefiExperience;
    }

    public void setF_ChefiExperience(String f_ChefiExperience) {
        this.f_ChefiExperience = f_ChefiExperience;
    }
}
