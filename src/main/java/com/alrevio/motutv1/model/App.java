/*
 * Plain data holder for one application entry: package-private fields with matching getters and
 * setters, with no logic or validation, so int fields read as 0 and String fields as null until
 * set.
 */
package com.alrevio.motutv1.model;

public class App {
    /**
     * The numeric fields are primitive ints, so an unset value reads as 0 and cannot be told apart
     * from a real 0.
     */
    int id;
    String name;
    /**
     * packageName, verCode and verName are stored as given, and nothing here checks that they
     * agree with each other.
     */
    String packageName;
    int star;
    int size;
    String icon;
    String screenshot;
    String updateTime;
    String describe;
    int verCode;
    String verName;
    String file;

    public String getDescribe() {
        return describe;
    }

    public String getFile() {
        return file;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public int getSize() {
        return size;
    }

    public int getStar() {
        return star;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    /**
     * Setters store the reference directly, so null is accepted and later returned by the matching
     * getter.
     */
    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }
}
