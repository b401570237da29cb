/*
 * Mirrors transactions from Parse into a local ActiveAndroid table named mTransaction. create maps
 * one Parse object to a row, stores the User and airport pointers as their objectIds, and saves
 * it. update rewrites every column of an existing row from explicit values. The reads return a row
 * by Id, the first row, or all rows with optional SQL paging, and the deletes clear one row or the
 * whole table.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.parse.ParseObject;

import java.util.List;

/**
 * objectId is unique with FAIL on conflict, so storing a second row with the same objectId is
 * refused.
 */
@Table(name = "mTransaction")
public class TransactionModel extends Model {

    // PUBLIC ATTRIBUTE
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

    /**
     * Stored as a double, so any fractional part of the Parse number is kept.
     */
    @Column(name = "Amount")
    public double amount;

    @Column(name = "Description")
    public String description;

    @Column(name = "User")
    public String user;

    /**
     * Holds the objectId of the airport pointer, or null when that pointer was absent.
     */
    @Column(name = "airport")
    public String airport;

    @Column(name = "disputePending")
    public boolean disputePending;

    @Column(name = "shortDescription")
    public String shortDescription;

    @Column(name = "status")
    public String status;

    @Column(name = "transactionType")
    public String transactionType;

    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    // CONSTRUCTOR
    public TransactionModel() {
        super();
    }

    /**
     * Copies every column: non-null strings are duplicated and the database Id is not carried
     * over.
     */
    public TransactionModel(TransactionModel model) {
        super();

        if (model.objectId != null)
            this.objectId = new String(model.objectId);

        this.amount = model.amount;

        if (model.description != null)
            this.description = new String(model.description);
        if (model.user != null)
            this.user = new String(model.user);
        if (model.airport != null)
            this.airport = new String(model.airport);

        this.disputePending = model.disputePending;

        if (model.shortDescription != null)
            this.shortDescription = new String(model.shortDescription);
        if (model.status != null)
            this.status = new String(model.status);
        if (model.transactionType != null)
            this.transactionType = new String(model.transactionType);
        if (model.createdAt != null)
            this.createdAt = new String(model.createdAt);
        if (model.updatedAt != null)
            this.updatedAt = new String(model.updatedAt);
    }

    // PUBLIC METHOD
    public static TransactionModel create(ParseObject entity) {
        TransactionModel model = new TransactionModel();
        model.objectId = entity.getObjectId();
        // Amount is required, since getNumber is dereferenced without a null check.
        model.amount = entity.getNumber("Amount").doubleValue();
        // Other keys may be missing: getString then gives null and getBoolean gives false.
        model.description = entity.getString("Description");

        // User and airport are Parse pointers. Only their objectIds are stored, and a column stays
        // null when its pointer is absent.
        if (entity.getParseObject("User") != null) {
            model.user = entity.getParseObject("User").getObjectId();
        }

        if (entity.getParseObject("airport") != null) {
            model.airport = entity.getParseObject("airport").getObjectId();
        }

        model.disputePending = entity.getBoolean("disputePending");
        model.shortDescription = entity.getString("shortDescription");
        model.status = entity.getString("status");
        model.transactionType = entity.getString("transactionType");
        // getCreatedAt and getUpdatedAt must be non-null. toString writes the Date.toString layout
        // the other models also use.
        model.createdAt = entity.getCreatedAt().toString();
        model.updatedAt = entity.getUpdatedAt().toString();

        model.save();

        return model;
    }

    /**
     * Returns null when no row has this Id.
     */
    public static TransactionModel read(long id) {
        return new Select()
                .from(TransactionModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    /**
     * There is no ordering, so the row returned follows SQLite's row order.
     */
    public static TransactionModel readFirst() {
        return new Select()
                .from(TransactionModel.class)
                .limit(1)
                .executeSingle();
    }

    public static List<TransactionModel> readAll() {
        return new Select()
                .from(TransactionModel.class)
                .execute();
    }

    /**
     * limit and offset go into the SQL. Without ORDER BY, the contents of each page follow
     * SQLite's row order.
     */
    public static List<TransactionModel> readAll(int limit, int offset) {
        return new Select()
                .from(TransactionModel.class)
                .limit(limit)
                .offset(offset)
                .execute();
    }

    /**
     * Overwrites every column of the row with this Id and saves it. For an unknown Id, read
     * returns null and the first assignment throws NullPointerException.
     */
    public static TransactionModel update(long id, String objectId, double amount, String description, String user, String airport, boolean disputePending, String shortDescription, String status, String transactionType, String createdAt, String updatedAt) {
        TransactionModel model = read(id);
        model.objectId = objectId;
        model.amount = amount;
        model.description = description;
        model.user = user;
        model.airport = airport;
        model.disputePending = disputePending;
        model.shortDescription = shortDescription;
        model.status = status;
        model.transactionType = transactionType;
        model.createdAt = createdAt;
        model.updatedAt = updatedAt;
        model.save();
        return model;
    }

    /**
     * Id is the primary key, so at most one row is deleted.
     */
    public static void delete(long id) {
        new Delete().from(TransactionModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * Empties the mTransaction table.
     */
    public static void deleteAll() {
        new Delete().from(TransactionModel.class).execute();
    }
}
