/*
 * Maps one dish record to the xUtils table "good". Each row carries the server id, its category
 * and chef ids, text fields for ingredients and steps, media URLs, and a local favorite flag.
 * F_CategoryId has the same name as the parameter of the GET_GOOD query in Config. Unlike the
 * category and chef entities, this class declares no HTTP response parser.
 */
package com.telrivel.smart.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "good")
public class GoodEntity {
    @Column(name = "gid", property = "NOT NULL", isId = true, autoGen = true)
    private int gid;
    /**
     * A save with an existing F_Id deletes the old row and inserts this object. Every column,
     * favorite included, then takes the value held by the new object: a freshly fetched object
     * carries 0 unless favorite is set first.
     */
    @Column(name = "F_Id", property = "NOT NULL UNIQUE ON CONFLICT REPLACE")
    private String f_Id;
    @Column(name = "F_CategoryId")
    private String f_CategoryId;
    @Column(name = "F_ChefiId")
    private String f_ChefiId;
    @Column(name = "F_EnCode")
    private String f_EnCode;
    @Column(name = "F_Ingredients")
    private String f_Ingredients;
    @Column(name = "F_ImgUrl")
    private String f_ImgUrl;
    @Column(name = "F_OtherProcess")
    private String f_OtherProcess;
    @Column(name = "F_Process")
    private String f_Process;
    @Column(name = "F_Methods")
    private String f_Methods;
    /**
     * Primitive int, so a missing value ends up as 0.
     */
    @Column(name = "F_SortCode")
    private int f_SortCode;
    @Column(name = "F_Language")
    private String f_Language;
    @Column(name = "F_GroupId")
    private String f_GroupId;
    @Column(name = "F_FullName")
    private String f_FullName;
    @Column(name = "F_FaceBookUrl")
    private String f_FaceBookUrl;
    @Column(name = "F_VideoUrl")
    private String f_VideoUrl;
    /**
     * The column default applies only when an insert leaves the column out. The Java int also
     * starts at 0, so a new object saves as not favorite either way.
     */
    @Column(name = "favorite",property = "DEFAULT 0")
    private int favorite;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getF_Id() {
        return f_Id;
    }

    public void setF_Id(String f_Id) {
        this.f_Id = f_Id;
    }

    public String getF_CategoryId() {
        return f_CategoryId;
    }

    public void setF_CategoryId(String f_CategoryId) {
        this.f_CategoryId = f_CategoryId;
    }

    public String getF_ChefiId() {
        return f_ChefiId;
    }

    public void setF_ChefiId(String f_ChefiId) {
        this.f_ChefiId = f_ChefiId;
    }

    public String getF_EnCode() {
        return f_EnCode;
    }

    public void setF_EnCode(String f_EnCode) {
        this.f_EnCode = f_EnCode;
    }

    public String getF_Ingredients() {
        return f_Ingredients;
    }

    public void setF_Ingredients(String f_Ingredients) {
        this.f_Ingredients = f_Ingredients;
    }

    public String getF_ImgUrl() {
        return f_ImgUrl;
    }

    public void setF_ImgUrl(String f_ImgUrl) {
        this.f_ImgUrl = f_ImgUrl;
    }

    public String getF_OtherProcess() {
        return f_OtherProcess;
    }

    public void setF_OtherProcess(String f_OtherProcess) {
        this.f_OtherProcess = f_OtherProcess;
    }

    public String getF_Process() {
        return f_Process;
    }

    public void setF_Process(String f_Process) {
        this.f_Process = f_Process;
    }

    public String getF_Methods() {
        return f_Methods;
    }

    public void setF_Methods(String f_Methods) {
        this.f_Methods = f_Methods;
    }

    public int getF_SortCode() {
        return f_SortCode;
    }

    public void setF_SortCode(int f_SortCode) {
        this.f_SortCode = f_SortCode;
    }

    /**
     * Favorite is an int flag, not a boolean; 0 is what the defaults produce.
     */
    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getF_Language() {
        return f_Language;
    }

    public void setF_Language(String f_Language) {
        this.f_Language = f_Language;
    }

    public String getF_GroupId() {
        return f_GroupId;
    }

    public void setF_GroupId(String f_GroupId) {
        this.f_GroupId = f_GroupId;
    }

    public String getF_FullName() {
        return f_FullName;
    }

    public void setF_FullName(String f_FullName) {
        this.f_FullName = f_FullName;
    }

    public String getF_FaceBookUrl() {
        return f_FaceBookUrl;
    }

    public void setF_FaceBookUrl(String f_FaceBookUrl) {
        this.f_FaceBookUrl = f_FaceBookUrl;
    }

    public String getF_VideoUrl() {
        return f_VideoUrl;
    }

    public void setF_VideoUrl(String f_VideoUrl) {
        this.f_VideoUrl = f_VideoUrl;
    }
}
