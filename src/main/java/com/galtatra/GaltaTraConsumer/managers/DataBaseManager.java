/*
 * Keeps five tables that the inbox reads and writes one row at a time. A discussion names its
 * product by id, and each CTOR row is one thread of a discussion with one retailer. Each QA row is
 * one message, found through its discussion and retailer ids. Inserts differ by table: discussions
 * and CTOR threads keep the first stored row and ignore repeats, while products, retailers and QA
 * messages are overwritten by a later row with the same key. Reads turn cursor rows into models
 * through readDiscussion, readCTOR and getString, which look columns up by name.
 */
package com.galtatra.GaltaTraConsumer.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtatra.GaltaTraConsumer.models.dbmodel.CTORModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionProductModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.DiscussionRetailerModel;
import com.galtatra.GaltaTraConsumer.models.dbmodel.QAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the inbox: discussions, their products, retailers, the customer-to-retailer
 * (CTOR) threads of each discussion and the QA messages of each thread.
 * <p>
 * Callers create many instances, so every method opens the database, runs its statement and
 * closes it again. All values reach SQLite as bound arguments, except a row limit, which goes
 * into the query's LIMIT clause as the caller gives it.
 */
public class DataBaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "galtatra.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which throws away every cached
     * row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_DISCUSSION = "discussion";
    private static final String DISCUSSION_ID = "discussion_id";
    private static final String DISCUSSION_PRODUCT_ID = "discussion_product_id";
    private static final String DISCUSSION_TEXT = "discussion_text";
    private static final String DISCUSSION_UPDATE_TIMESTAMP = "discussion_update_timestamp";

    private static final String TABLE_PRODUCT = "discussion_product";
    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_CATEGORY_NAME = "category_name";
    private static final String PRODUCT_CATEGORY_ID = "category_id";
    private static final String PRODUCT_NAME = "product_name";
    private static final String PRODUCT_TYPE = "discussion_product_type";
    private static final String PRODUCT_DESCRIPTION = "product_description";
    private static final String PRODUCT_IMAGE_URL = "product_image_url";

    private static final String TABLE_RETAILER = "retailer";
    private static final String RETAILER_ID = "retailer_id";
    private static final String RETAILER_NAME = "retailer_name";
    private static final String RETAILER_MAIL_ID = "retailer_mail_id";
    private static final String RETAILER_MOBILE = "retailer_mobile";

    private static final String TABLE_CTOR = "ctor";
    /**
     * In the schema the CTOR row id is the column cr_id, while discussion_id and retailer_id reuse
     * the same column names as the QA table.
     */
    private static final String CTOR_ID = "cr_id";
    private static final String CTOR_DISCUSSION_ID = "discussion_id";
    private static final String CTOR_RETAILER_ID = "retailer_id";
    private static final String CTOR_COUNT = "count";
    private static final String CTOR_SEEN = "seen";

    private static final String TABLE_QA = "qa";
    private static final String QA_ID = "qa_id";
    private static final String QA_RETAILER_ID = "retailer_id";
    private static final String QA_CONSUMER_ID = "consumer_id";
    private static final String QA_DISCUSSION_ID = "discussion_id";
    private static final String QA_PRODUCT_ID = "product_id";
    private static final String QA_PRODUCT_CATEGORY = "product_category";
    private static final String QA_PRODUCT_TYPE = "qa_product_type";
    private static final String QA_PREV_MESSAGE_ID = "prev_message_id";
    private static final String QA_TEXT = "qa_text";
    private static final String QA_USER = "user";
    private static final String QA_UPDATE_TIMESTAMP = "qa_update_timestamp";
    private static final String QA_RETAILER_NAME = "retailer_name";
    private static final String QA_IS_BUY_NOW = "is_buy_now";

    /**
     * These arrays only choose the projected columns; reads look each column up by name, so the
     * order in an array does not matter for reading.
     */
    private static final String[] DISCUSSION_COLUMNS = {DISCUSSION_ID, DISCUSSION_PRODUCT_ID,
            DISCUSSION_TEXT, DISCUSSION_UPDATE_TIMESTAMP};
    private static final String[] PRODUCT_COLUMNS = {PRODUCT_ID, PRODUCT_CATEGORY_NAME,
            PRODUCT_CATEGORY_ID, PRODUCT_NAME, PRODUCT_TYPE, PRODUCT_DESCRIPTION, PRODUCT_IMAGE_URL};
    private static final String[] RETAILER_COLUMNS = {RETAILER_ID, RETAILER_NAME, RETAILER_MAIL_ID,
            RETAILER_MOBILE};
    private static final String[] CTOR_COLUMNS = {CTOR_ID, CTOR_DISCUSSION_ID, CTOR_RETAILER_ID,
            CTOR_COUNT, CTOR_SEEN};
    private static final String[] QA_COLUMNS = {QA_ID, QA_RETAILER_ID, QA_CONSUMER_ID,
            QA_DISCUSSION_ID, QA_PRODUCT_ID, QA_PRODUCT_CATEGORY, QA_PRODUCT_TYPE, QA_PREV_MESSAGE_ID,
            QA_TEXT, QA_USER, QA_UPDATE_TIMESTAMP, QA_RETAILER_NAME, QA_IS_BUY_NOW};

    /**
     * The placeholders bind the discussion id first and the retailer id second, and every caller
     * below builds its argument array in that order.
     */
    private static final String CTOR_THREAD_WHERE = CTOR_DISCUSSION_ID + " = ? AND "
            + CTOR_RETAILER_ID + " = ?";

    /**
     * Opens nothing yet; SQLiteOpenHelper creates or opens the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this once, when the database file is first created.
        db.execSQL("CREATE TABLE " + TABLE_DISCUSSION + " ("
                + DISCUSSION_ID + " TEXT NOT NULL PRIMARY KEY, "
                + DISCUSSION_PRODUCT_ID + " TEXT, "
                + DISCUSSION_TEXT + " TEXT, "
                + DISCUSSION_UPDATE_TIMESTAMP + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PRODUCT + " ("
                + PRODUCT_ID + " TEXT NOT NULL PRIMARY KEY, "
                + PRODUCT_CATEGORY_NAME + " TEXT, "
                + PRODUCT_CATEGORY_ID + " TEXT, "
                + PRODUCT_NAME + " TEXT, "
                + PRODUCT_TYPE + " TEXT, "
                + PRODUCT_DESCRIPTION + " TEXT, "
                + PRODUCT_IMAGE_URL + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RETAILER + " ("
                + RETAILER_ID + " TEXT NOT NULL PRIMARY KEY, "
                + RETAILER_NAME + " TEXT, "
                + RETAILER_MAIL_ID + " TEXT, "
                + RETAILER_MOBILE + " TEXT)");
        // The UNIQUE pair is what makes CONFLICT_IGNORE in addCTORRecords skip a second thread for
        // the same discussion and retailer. The AUTOINCREMENT id only grows, which gives
        // getAllCTORMessageByDiscussionId its order of first storage.
        db.execSQL("CREATE TABLE " + TABLE_CTOR + " ("
                + CTOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CTOR_DISCUSSION_ID + " TEXT NOT NULL, "
                + CTOR_RETAILER_ID + " TEXT NOT NULL, "
                + CTOR_COUNT + " INTEGER NOT NULL DEFAULT 0, "
                + CTOR_SEEN + " INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (" + CTOR_DISCUSSION_ID + ", " + CTOR_RETAILER_ID + "))");
        // QA rows are keyed by the server's qa id alone, so the same id arriving again replaces
        // the earlier message.
        db.execSQL("CREATE TABLE " + TABLE_QA + " ("
                + QA_ID + " TEXT NOT NULL PRIMARY KEY, "
                + QA_RETAILER_ID + " TEXT, "
                + QA_CONSUMER_ID + " TEXT, "
                + QA_DISCUSSION_ID + " TEXT, "
                + QA_PRODUCT_ID + " TEXT, "
                + QA_PRODUCT_CATEGORY + " TEXT, "
                + QA_PRODUCT_TYPE + " TEXT, "
                + QA_PREV_MESSAGE_ID + " TEXT, "
                + QA_TEXT + " TEXT, "
                + QA_USER + " TEXT, "
                + QA_UPDATE_TIMESTAMP + " INTEGER, "
                + QA_RETAILER_NAME + " TEXT, "
                + QA_IS_BUY_NOW + " TEXT)");
    }

    /**
     * The tables only cache server data, so an upgrade drops and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISCUSSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RETAILER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CTOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QA);
        // With every table dropped, onCreate rebuilds the current schema on the same connection.
        onCreate(db);
    }

    // ---------------------------------------------------------------- discussions

    public int getDiscussionCount() {
        // Counts the rows with a COUNT query; an empty table gives 0.
        SQLiteDatabase db = getReadableDatabase();
        try {
            return (int) DatabaseUtils.queryNumEntries(db, TABLE_DISCUSSION);
        } finally {
            db.close();
        }
    }

    /**
     * Number of stored discussions (each discussion is one question); same as
     * getDiscussionCount.
     */
    public int getQuestionCount() {
        return getDiscussionCount();
    }

    /**
     * Newest (largest update timestamp) first, at most limit rows. The returned models carry no
     * product, no CTOR list and the default seen value.
     */
    public List<DiscussionModel> getAllDiscussionOrderByTimeStamp(String limit) {
        List<DiscussionModel> discussionModelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // The limit string goes into the LIMIT clause as given. For example, "10" returns the
            // ten rows with the largest timestamps, and a null limit returns every row.
            cursor = db.query(TABLE_DISCUSSION, DISCUSSION_COLUMNS, null, null, null, null,
                    DISCUSSION_UPDATE_TIMESTAMP + " DESC", limit);
            // The cursor starts before the first row, so an empty table leaves the loop at once
            // and an empty list is returned.
            while (cursor.moveToNext()) {
                discussionModelList.add(readDiscussion(cursor));
            }
        } finally {
            // The cursor is closed before the database, and both are closed even if the query or a
            // read throws.
            closeQuietly(cursor);
            db.close();
        }
        return discussionModelList;
    }

    /**
     * Returns null when no discussion has this id.
     */
    public DiscussionModel getDiscussionByDiscussionId(String discussionId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_DISCUSSION, DISCUSSION_COLUMNS, DISCUSSION_ID + " = ?",
                    new String[]{discussionId}, null, null, null, "1");
            // A returned value still leaves the finally block to close the cursor and the database
            // first.
            return cursor.moveToFirst() ? readDiscussion(cursor) : null;
        } finally {
            closeQuietly(cursor);
            db.close();
        }
    }

    /**
     * Inserts the discussion. An existing row with the same id is left untouched; use
     * updateDiscussionTimeStamp to change it.
     */
    public void addDiscussionRecords(DiscussionModel discussionModel) {
        ContentValues values = new ContentValues();
        values.put(DISCUSSION_ID, discussionModel.getDiscussionId());
        values.put(DISCUSSION_PRODUCT_ID, discussionModel.getDiscussionProductId());
        values.put(DISCUSSION_TEXT, discussionModel.getDiscussionText());
        values.put(DISCUSSION_UPDATE_TIMESTAMP, discussionModel.getDiscussionUpdateTimeStamp());
        // With the id as primary key, a repeated id makes the insert do nothing; the discarded
        // return value means the caller cannot tell whether a row was added.
        insert(TABLE_DISCUSSION, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateDiscussionTimeStamp(String discussionId, long discussionUpdateTimeStamp) {
        ContentValues values = new ContentValues();
        values.put(DISCUSSION_UPDATE_TIMESTAMP, discussionUpdateTimeStamp);
        // If no row has this id, nothing is updated and no row is inserted.
        update(TABLE_DISCUSSION, values, DISCUSSION_ID + " = ?", new String[]{discussionId});
    }

    // ---------------------------------------------------------------- products

    /**
     * Inserts the product, replacing any stored product with the same id.
     */
    public void addProductRecords(DiscussionProductModel discussionProductModel) {
        ContentValues values = new ContentValues();
        values.put(PRODUCT_ID, discussionProductModel.getProductId());
        values.put(PRODUCT_CATEGORY_NAME, discussionProductModel.getCategoryName());
        values.put(PRODUCT_CATEGORY_ID, discussionProductModel.getCategoryId());
        values.put(PRODUCT_NAME, discussionProductModel.getProductName());
        values.put(PRODUCT_TYPE, discussionProductModel.getDiscussionProductType());
        values.put(PRODUCT_DESCRIPTION, discussionProductModel.getProductDescription());
        values.put(PRODUCT_IMAGE_URL, discussionProductModel.getProductImageUrl());
        // REPLACE deletes the old row and inserts this one, so every column takes the new value,
        // including nulls from the model.
        insert(TABLE_PRODUCT, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no product has this id.
     */
    public DiscussionProductModel getProductDetailByProductId(String productId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Binding the id as an argument means any characters in it are matched literally.
            cursor = db.query(TABLE_PRODUCT, PRODUCT_COLUMNS, PRODUCT_ID + " = ?",
                    new String[]{productId}, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The arguments follow the model constructor's order, which matches PRODUCT_COLUMNS.
            return new DiscussionProductModel(
                    getString(cursor, PRODUCT_ID),
                    getString(cursor, PRODUCT_CATEGORY_NAME),
                    getString(cursor, PRODUCT_CATEGORY_ID),
                    getString(cursor, PRODUCT_NAME),
                    getString(cursor, PRODUCT_TYPE),
                    getString(cursor, PRODUCT_DESCRIPTION),
                    getString(cursor, PRODUCT_IMAGE_URL));
        } finally {
            closeQuietly(cursor);
            db.close();
        }
    }

    // ---------------------------------------------------------------- retailers

    /**
     * Inserts the retailer, replacing any stored retailer with the same id.
     */
    public void addRetailerRecords(DiscussionRetailerModel discussionRetailerModel) {
        ContentValues values = new ContentValues();
        values.put(RETAILER_ID, discussionRetailerModel.getRetailerId());
        values.put(RETAILER_NAME, discussionRetailerModel.getRetailerName());
        values.put(RETAILER_MAIL_ID, discussionRetailerModel.getRetailerMailId());
        values.put(RETAILER_MOBILE, discussionRetailerModel.getRetailerPhone());
        // The phone goes into the retailer_mobile column; getRetailerDetailByRetailerId reads it
        // back from there.
        insert(TABLE_RETAILER, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no retailer has this id.
     */
    public DiscussionRetailerModel getRetailerDetailByRetailerId(String retailerId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_RETAILER, RETAILER_COLUMNS, RETAILER_ID + " = ?",
                    new String[]{retailerId}, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new DiscussionRetailerModel(
                    getString(cursor, RETAILER_ID),
                    getString(cursor, RETAILER_NAME),
                    getString(cursor, RETAILER_MAIL_ID),
                    getString(cursor, RETAILER_MOBILE));
        } finally {
            closeQuietly(cursor);
            db.close();
        }
    }

    // ---------------------------------------------------------------- CTOR threads

    /**
     * Note the argument order: retailer id first, discussion id second.
     */
    public boolean isCTORExist(String retailerId, String discussionId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            // The arguments are swapped relative to the parameters so that they match
            // CTOR_THREAD_WHERE, which wants the discussion id first.
            return DatabaseUtils.queryNumEntries(db, TABLE_CTOR, CTOR_THREAD_WHERE,
                    new String[]{discussionId, retailerId}) > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Inserts the thread. An existing thread for the same discussion and retailer is left
     * untouched; use updateCTORCount and updateCTORSeen to change it.
     */
    public void addCTORRecords(CTORModel ctorModel) {
        ContentValues values = new ContentValues();
        values.put(CTOR_DISCUSSION_ID, ctorModel.getDiscussionId());
        values.put(CTOR_RETAILER_ID, ctorModel.getRetailerId());
        values.put(CTOR_COUNT, ctorModel.getCount());
        values.put(CTOR_SEEN, ctorModel.getSeen());
        // The UNIQUE (discussion_id, retailer_id) constraint makes a second insert for the same
        // pair a no-op, whatever its count and seen values.
        insert(TABLE_CTOR, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Returns null when the discussion has no thread with this retailer. The retailer shop name
     * is not filled in.
     */
    public CTORModel getCTORMessageById(String discussionId, String retailerId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CTOR, CTOR_COLUMNS, CTOR_THREAD_WHERE,
                    new String[]{discussionId, retailerId}, null, null, null, "1");
            // The "1" limit and moveToFirst give either the single thread for the pair or null.
            return cursor.moveToFirst() ? readCTOR(cursor) : null;
        } finally {
            closeQuietly(cursor);
            db.close();
        }
    }

    /**
     * All threads of the discussion, in the order they were first stored. The retailer shop
     * names are not filled in.
     */
    public List<CTORModel> getAllCTORMessageByDiscussionId(DiscussionModel discussionModel) {
        List<CTORModel> ctorModelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CTOR, CTOR_COLUMNS, CTOR_DISCUSSION_ID + " = ?",
                    new String[]{discussionModel.getDiscussionId()}, null, null, CTOR_ID + " ASC");
            while (cursor.moveToNext()) {
                ctorModelList.add(readCTOR(cursor));
            }
        } finally {
            closeQuietly(cursor);
            db.close();
        }
        return ctorModelList;
    }

    public void updateCTORCount(String discussionId, String retailerId, int count) {
        ContentValues values = new ContentValues();
        values.put(CTOR_COUNT, count);
        // If the thread was never stored, no row matches and the count is silently not saved.
        update(TABLE_CTOR, values, CTOR_THREAD_WHERE, new String[]{discussionId, retailerId});
    }

    /**
     * seen is InboxTask.SEEN or InboxTask.NOT_SEEN.
     */
    public void updateCTORSeen(String discussionId, String retailerId, int seen) {
        ContentValues values = new ContentValues();
        values.put(CTOR_SEEN, seen);
        // As with the count, an unknown discussion-retailer pair updates no row.
        update(TABLE_CTOR, values, CTOR_THREAD_WHERE, new String[]{discussionId, retailerId});
    }

    // ---------------------------------------------------------------- QA messages

    /**
     * Inserts the message, replacing any stored message with the same qa id.
     */
    public void addQARecords(QAModel qaModel) {
        ContentValues values = new ContentValues();
        values.put(QA_ID, qaModel.getQaId());
        values.put(QA_RETAILER_ID, qaModel.getRetailerId());
        values.put(QA_CONSUMER_ID, qaModel.getConsumerId());
        values.put(QA_DISCUSSION_ID, qaModel.getDiscussionId());
        values.put(QA_PRODUCT_ID, qaModel.getProductId());
        values.put(QA_PRODUCT_CATEGORY, qaModel.getProductCategory());
        values.put(QA_PRODUCT_TYPE, qaModel.getQaProductType());
        values.put(QA_PREV_MESSAGE_ID, qaModel.getPrevMessageId());
        values.put(QA_TEXT, qaModel.getQaText());
        values.put(QA_USER, qaModel.getUser());
        values.put(QA_UPDATE_TIMESTAMP, qaModel.getQaUpdateTimeStamp());
        values.put(QA_RETAILER_NAME, qaModel.getRetailerName());
        values.put(QA_IS_BUY_NOW, qaModel.getIsBuyNow());
        // A message whose qa id arrives again overwrites every stored column with the new values.
        insert(TABLE_QA, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Messages of one discussion-retailer thread, newest (largest timestamp) first, at most
     * limit rows. QATask reverses the list to show it oldest first.
     */
    public List<QAModel> getAllQAOrderByTimeStamp(String discussionId, String retailerId, String limit) {
        List<QAModel> qaModelList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // This filters on discussion and retailer only, ordered by timestamp descending; rows
            // with equal timestamps have no fixed order between them.
            cursor = db.query(TABLE_QA, QA_COLUMNS,
                    QA_DISCUSSION_ID + " = ? AND " + QA_RETAILER_ID + " = ?",
                    new String[]{discussionId, retailerId}, null, null,
                    QA_UPDATE_TIMESTAMP + " DESC", limit);
            while (cursor.moveToNext()) {
                // QAModel's constructor takes the product type 7th and the buy-now flag last.
                qaModelList.add(new QAModel(
                        getString(cursor, QA_ID),
                        getString(cursor, QA_RETAILER_ID),
                        getString(cursor, QA_CONSUMER_ID),
                        getString(cursor, QA_DISCUSSION_ID),
                        getString(cursor, QA_PRODUCT_ID),
                        getString(cursor, QA_PRODUCT_CATEGORY),
                        getString(cursor, QA_PRODUCT_TYPE),
                        getString(cursor, QA_PREV_MESSAGE_ID),
                        getString(cursor, QA_TEXT),
                        getString(cursor, QA_USER),
                        cursor.getLong(cursor.getColumnIndexOrThrow(QA_UPDATE_TIMESTAMP)),
                        getString(cursor, QA_RETAILER_NAME),
                        getString(cursor, QA_IS_BUY_NOW)));
            }
        } finally {
            closeQuietly(cursor);
            db.close();
        }
        return qaModelList;
    }

    // ---------------------------------------------------------------- helpers

    private void insert(String table, ContentValues values, int conflictAlgorithm) {
        // Each write opens a writable connection and closes it again, the same pattern as the
        // reads.
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The row id or the -1 result is discarded, so neither an ignored duplicate nor a
            // failed insert reaches the caller.
            db.insertWithOnConflict(table, null, values, conflictAlgorithm);
        } finally {
            db.close();
        }
    }

    private void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The number of changed rows is discarded, so a callers cannot tell whether any row
            // matched.
            db.update(table, values, whereClause, whereArgs);
        } finally {
            db.close();
        }
    }

    /**
     * The cursor must already sit on a row, and its projection must include these columns, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private static DiscussionModel readDiscussion(Cursor cursor) {
        return new DiscussionModel(
                getString(cursor, DISCUSSION_ID),
                getString(cursor, DISCUSSION_PRODUCT_ID),
                getString(cursor, DISCUSSION_TEXT),
                cursor.getLong(cursor.getColumnIndexOrThrow(DISCUSSION_UPDATE_TIMESTAMP)));
    }

    private static CTORModel readCTOR(Cursor cursor) {
        // The constructor takes the retailer id before the discussion id, the reverse of the
        // table's column order.
        CTORModel ctorModel = new CTORModel(
                getString(cursor, CTOR_RETAILER_ID),
                getString(cursor, CTOR_DISCUSSION_ID),
                cursor.getInt(cursor.getColumnIndexOrThrow(CTOR_COUNT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CTOR_SEEN)));
        // cr_id is an INTEGER column read as text, so a row id of 7 becomes the string "7".
        ctorModel.setCrId(getString(cursor, CTOR_ID));
        return ctorModel;
    }

    private static String getString(Cursor cursor, String column) {
        // A column missing from the query's projection throws IllegalArgumentException instead of
        // returning -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static void closeQuietly(Cursor cursor) {
        // The cursor is still null when the query threw before assigning it, so it is closed only
        // when it was created.
        if (cursor != null) {
            cursor.close();
        }
    }

}
