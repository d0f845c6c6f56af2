/*
 * Stores news posts in one local SQLite table whose columns mirror the fields of Post, one row per
 * post keyed by its id. Writers copy each Post field into ContentValues and insert it. Readers
 * rebuild Post objects from cursor columns by position 0 to 9, so they depend on the column order
 * set in onCreate. Each method opens the database through the helper and closes it before
 * returning, so no connection is held between calls. The list queries return the highest ids
 * first.
 */
package com.soltarix.ratopatireader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MySQLite extends SQLiteOpenHelper {

    /**
     * Name of the database file the helper opens, or creates on first use.
     */
    static final String DATABASE_NAME = "soltarix";

    static final String TABLE_NAME = "posts";

    /**
     * Raising this number makes the helper call onUpgrade on the next open, which here discards
     * all stored posts.
     */
    static final int DATABASE_VERSION = 1;

    // Fields of the table , also the Field names of the rows
    static final String KEY_ID = "id";
    static final String KEY_HEADING = "heading";
    static final String KEY_CATEGORY = "category";
    static final String KEY_ADDED = "added";
    static final String KEY_AUTHOR = "author";
    static final String KEY_VIEWS = "views";
    static final String KEY_LINK = "link";
    static final String KEY_CONTENT = "content";
    static final String KEY_IMAGE = "image";
    static final String KEY_EXTRA = "extra";

    public MySQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters, because getPost, getCategory and getAllPosts read columns by
        // index: id is 0, heading 1, category 2, added 3, author 4, views 5, link 6, content 7,
        // image 8 and extra 9. Because id is INTEGER PRIMARY KEY, a second row with the same id
        // breaks the key constraint.
        String create_table_query = "CREATE TABLE  " + TABLE_NAME + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_HEADING + " TEXT,"
                + KEY_CATEGORY + " TEXT," + KEY_ADDED + " INTEGER," + KEY_AUTHOR + " TEXT,"
                + KEY_VIEWS + " INTEGER," + KEY_LINK + " TEXT," + KEY_CONTENT + " TEXT,"
                + KEY_IMAGE + " TEXT, " + KEY_EXTRA + " TEXT)";
        db.execSQL(create_table_query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with every cached post and recreates it empty, so the posts
        // must be inserted again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);

    }

    /**
     * Writes a single post under the id it carries. SQLiteDatabase.insert reports failure by
     * returning -1 rather than throwing, so with a duplicate id the old row stays and this method
     * still returns normally.
     */
    public void addPost(Post p) {
//used for inserting one post at a time

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, p.get_id());
        values.put(KEY_HEADING, p.get_heading());
        values.put(KEY_CATEGORY, p.get_category());
        values.put(KEY_ADDED, p.get_added());
        values.put(KEY_AUTHOR, p.get_author());
        values.put(KEY_VIEWS, p.get_views());
        values.put(KEY_LINK, p.get_link());
        values.put(KEY_CONTENT, p.get_content());
        values.put(KEY_IMAGE, p.get_image());
        values.put(KEY_EXTRA, p.get_extra());

        // Inserting to Database
        db.insert(TABLE_NAME, null, values);

        // Closing here means each call opens the database anew.
        db.close();
    }

    /**
     * Inserts many posts through one open connection. Unlike addPost, it uses insertOrThrow so
     * that each failing row can be caught separately.
     */
    public void batchinsert(List<Post> Posts) {
        SQLiteDatabase db = this.getWritableDatabase();

        for(Post p : Posts){

            ContentValues values = new ContentValues();
            values.put(KEY_ID, p.get_id());
            values.put(KEY_HEADING, p.get_heading());
            values.put(KEY_CATEGORY, p.get_category());
            values.put(KEY_ADDED, p.get_added());
            values.put(KEY_AUTHOR, p.get_author());
            values.put(KEY_VIEWS, p.get_views());
            values.put(KEY_LINK, p.get_link());
            values.put(KEY_CONTENT, p.get_content());
            values.put(KEY_IMAGE, p.get_image());
            values.put(KEY_EXTRA, p.get_extra());

            // Errors are caught per post. A post whose id already exists, or any other failed
            // insert, is skipped and the loop goes on with the next post, so existing rows are
            // never overwritten.
            try {
                db.insertOrThrow(TABLE_NAME, null, values);
            }catch (SQLiteConstraintException sqlite)
            {
                //Do nothing -> Same record
            }catch (Exception e){
                //Do nothing -> Any other exception
            }
        }

        db.close();
    }

    /**
     * Looks up the row whose id equals the argument and rebuilds a Post, passing the columns to
     * the constructor in its parameter order. Callers must pass an id that is stored, because the
     * row is read without checking what moveToFirst returned.
     */
    public Post getPost(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_HEADING, KEY_CATEGORY, KEY_ADDED, KEY_AUTHOR,
                        KEY_VIEWS, KEY_LINK, KEY_CONTENT, KEY_IMAGE, KEY_EXTRA}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // Numeric columns are read as strings and then parsed: id with Integer.parseInt, and added
        // and views with Long.parseLong.
        Post p = new Post(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2),
                Long.parseLong(cursor.getString(3)), cursor.getString(4),
                Long.parseLong(cursor.getString(5)), cursor.getString(6),
                cursor.getString(7), cursor.getString(8), cursor.getString(9));

        cursor.close();
        db.close();

        return p;
    }

    //Latest 10 posts of the given category
    public List<Post> getCategory(String category)
    {
        // Delegates with a limit of 10.
        return getCategory(category,10);
    }

    //Latest posts of the given category, up to the given limit
    public List<Post> getCategory(String category, int limit)
    {
        List<Post> PostList = new ArrayList<Post>();

        // Select the category's posts
        String selectQuery = "SELECT  * FROM " +TABLE_NAME+" WHERE "+KEY_CATEGORY+"=? ORDER BY "+KEY_ID+ " DESC LIMIT " + limit;

        SQLiteDatabase db = this.getWritableDatabase();
        // If no database handle is returned, the method falls back to the 20 highest-id posts from
        // all categories, without filtering by category.
        if(db == null)
        {
            Log.d("Null","DB");
            PostList = getAllPosts(20);
        }
        else {

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});

            // Loop
            if (cursor.moveToFirst()) {
                // Each row becomes a Post through setters, in the same column order that getPost
                // uses. An empty result leaves the list empty.
                do {
                    Post post = new Post();
                    post.set_id(Integer.parseInt(cursor.getString(0)));
                    post.set_heading(cursor.getString(1));
                    post.set_category(cursor.getString(2));
                    post.set_added(Long.parseLong(cursor.getString(3)));
                    post.set_author(cursor.getString(4));
                    post.set_views(Long.parseLong(cursor.getString(5)));
                    post.set_link(cursor.getString(6));
                    post.set_content(cursor.getString(7));
                    post.set_image(cursor.getString(8));
                    post.set_extra(cursor.getString(9));

                    PostList.add(post);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        return PostList;
    }
    /**
     * Returns up to num posts from every category, highest id first. The value of num is placed
     * directly into the SQL text.
     */
    public List<Post> getAllPosts(int num) {
        List<Post> PostList = new ArrayList<Post>();
        // Select ALL Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME+ " ORDER BY "+KEY_ID+ " DESC LIMIT " + num;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop 
        if (cursor.moveToFirst()) {
            do {
                Post post = new Post();
                post.set_id(Integer.parseInt(cursor.getString(0)));
                post.set_heading(cursor.getString(1));
                post.set_category(cursor.getString(2));
                post.set_added(Long.parseLong(cursor.getString(3)));
                post.set_author(cursor.getString(4));
                post.set_views(Long.parseLong(cursor.getString(5)));
                post.set_link(cursor.getString(6));
                post.set_content(cursor.getString(7));
                post.set_image(cursor.getString(8));
                post.set_extra(cursor.getString(9));

                // Adding post to the list
                PostList.add(post);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return PostList;
    }

    /**
     * Counts rows by fetching every row and asking the cursor for its size, so it reads the whole
     * table.
     */
    public int getPostsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int num = cursor.getCount();

        cursor.close();
        db.close();

        return num;
    }

    /**
     * Deletes by the post's id only and ignores its other fields. An id with no matching row
     * deletes nothing.
     */
    public void deletePost(Post post) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, " " + KEY_ID + " = ?",
                new String[]{String.valueOf(post.get_id())});

        db.close();
    }


}
