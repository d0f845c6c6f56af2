/*
 * Plain data holder for one news post. It is filled either through the ten-argument constructor
 * (as getPost does) or field by field through setters (as the list queries do). Getters read it
 * back when rows are written or a post view is drawn. Its fields match the MySQLite columns one to
 * one.
 */
package com.soltarix.ratopatireader;

public class Post {

    //private variables of the News
    private int _id;
    private String _heading;
    private String _category;
    /**
     * The viewer passes this value to new Date, so it is treated as milliseconds since the epoch.
     */
    private long _added;
    private String _author;
    private long _views;
    private String _link;
    private String _content;
    private String _image;
    private String _extra;


    // Empty constructor
    Post() {
        // An id of -1 marks a post whose id has not been set yet. The _added and _views fields
        // keep Java's default value of 0.
        this._id = -1;
        this._image = null;
        this._extra = null;
        this._author = null;
        this._content = null;
        this._category = null;
        this._heading = null;
        this._link = null;
    }

    // constructor with additional parameters
    Post(int id, String heading, String category, long added, String author, long views, String link,
         String content, String image, String extra) {
        // Values are stored as given, with no checks, so nulls are kept.
        this._id = id;
        this._heading = heading;
        this._category = category;
        this._added = added;
        this._author = author;
        this._views = views;
        this._link = link;
        this._content = content;
        this._image = image;
        this._extra = extra;
    }


// getters
    public int get_id() {
        return this._id;
    }

    public String get_heading() {
        return this._heading;
    }

    public String get_category() {
        return this._category;
    }

    public long get_added() {
        return this._added;
    }

    public String get_author() {
        return this._author;
    }

    public long get_views() {
        return this._views;
    }

    public String get_link() {
        return this._link;
    }

    public String get_content() {
        return this._content;
    }

    public String get_image() {
        return this._image;
    }

    public String get_extra() {
        return this._extra;
    }


    // setters
    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_heading(String _heading) {
        this._heading = _heading;
    }

    public void set_category(String _category) {
        this._category = _category;
    }

    public void set_added(long _added) {
        this._added = _added;
    }

    public void set_author(String _author) {
        this._author = _author;
    }

    public void set_views(long _views) {
        this._views = _views;
    }

    public void set_link(String _link) {
        this._link = _link;
    }

    public void set_content(String _content) {
        this._content = _content;
    }

    public void set_image(String _image) {
        this._image = _image;
    }

    public void set_extra(String _extra) {
        this._extra = _extra;
    }
}
