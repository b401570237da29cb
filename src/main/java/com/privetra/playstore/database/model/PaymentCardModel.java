/*
 * Keeps payment cards in a local ActiveAndroid table, filled from Parse objects. create maps each
 * Parse field to a column, saves the row and returns it. update rewrites every column of an
 * existing row from explicit arguments. The read methods fetch one row, or all rows with optional
 * paging done in SQL.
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
 * objectId is unique with FAIL on conflict, so saving a second row with an objectId already stored
 * is refused.
 */
@Table(name = "PaymentCard")
public class PaymentCardModel extends Model {

    // PUBLIC ATTRIBUTE
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

    @Column(name = "Country")
    public String country;

    /**
     * Filled from the Parse key Default, not IsDefault.
     */
    @Column(name = "IsDefault")
    public boolean isDefault;

    @Column(name = "ExpMonth")
    public int expMonth;

    @Column(name = "ExpYear")
    public int expYear;

    @Column(name = "Fingerprint")
    public String fingerprint;

    @Column(name = "Label")
    public String label;

    @Column(name = "Owner")
    public String owner;

    @Column(name = "Type")
    public String type;

    @Column(name = "Last4")
    public String last4;

    @Column(name = "stripeToken")
    public String stripeToken;

    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    // CONSTRUCTOR
    public PaymentCardModel() {
        super();
    }

    /**
     * Copies each column: non-null strings are duplicated and primitives are copied as they are.
     * The database Id is not carried over.
     */
    public PaymentCardModel(PaymentCardModel model) {
        super();

        if (model.objectId != null)
            this.objectId = new String(model.objectId);
        if (model.country != null)
            this.country = new String(model.country);

        this.isDefault = model.isDefault;
        this.expMonth = model.expMonth;
        this.expYear = model.expYear;

        if (model.fingerprint != null)
            this.fingerprint = new String(model.fingerprint);
        if (model.label != null)
            this.label = new String(model.label);
        if (model.owner != null)
            this.owner = new String(model.owner);
        if (model.type != null)
            this.type = new String(model.type);
        if (model.last4 != null)
            this.last4 = new String(model.last4);
        if (model.stripeToken != null)
            this.stripeToken = new String(model.stripeToken);
        if (model.createdAt != null)
            this.createdAt = new String(model.createdAt);
        if (model.updatedAt != null)
            this.updatedAt = new String(model.updatedAt);
    }

    // PUBLIC METHOD
    public static PaymentCardModel create(ParseObject entity) {
        // Missing Parse keys leave defaults: getString gives null, getBoolean gives false, and an
        // absent number skips its assignment, so the int field stays 0.
        PaymentCardModel model = new PaymentCardModel();
        model.objectId = entity.getObjectId();
        model.country = entity.getString("Country");
        model.isDefault = entity.getBoolean("Default");

        if (entity.getNumber("ExpMonth") != null) {
            // byteValue keeps months 1 to 12 intact, but values above 127 would wrap.
            model.expMonth = entity.getNumber("ExpMonth").byteValue();
        }

        if (entity.getNumber("ExpYear") != null) {
            // shortValue holds values up to 32767, which covers four-digit years.
            model.expYear = entity.getNumber("ExpYear").shortValue();
        }

        model.fingerprint = entity.getString("Fingerprint");
        model.label = entity.getString("Label");

        // Owner is a Parse pointer. Only its objectId is stored, and the column stays null when
        // the pointer is absent.
        if (entity.getParseObject("Owner") != null) {
            model.owner = entity.getParseObject("Owner").getObjectId();
        }

        model.type = entity.getString("Type");
        // Read from the lowercase key last4.
        model.last4 = entity.getString("last4");
        model.stripeToken = entity.getString("stripeToken");
        // getCreatedAt and getUpdatedAt must be non-null here. Their toString output uses the
        // Date.toString layout shared with the other models.
        model.createdAt = entity.getCreatedAt().toString();
        model.updatedAt = entity.getUpdatedAt().toString();

        model.save();

        return model;
    }

    /**
     * Returns null when no row has this Id.
     */
    public static PaymentCardModel read(long id) {
        return new Select()
                .from(PaymentCardModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    public static PaymentCardModel readFirst() {
        return new Select()
                .from(PaymentCardModel.class)
                .limit(1)
                .executeSingle();
    }

    public static List<PaymentCardModel> readAll() {
        return new Select()
                .from(PaymentCardModel.class)
                .execute();
    }

    /**
     * limit and offset go into the SQL. There is no ORDER BY, so pages follow SQLite's row order.
     */
    public static List<PaymentCardModel> readAll(int limit, int offset) {
        return new Select()
                .from(PaymentCardModel.class)
                .limit(limit)
                .offset(offset)
                .execute();
    }

    /**
     * Replaces every column of the row with this Id, including objectId and the timestamps, and
     * saves it. A row with that Id must exist: otherwise read returns null and the first
     * assignment throws NullPointerException.
     */
    public static PaymentCardModel update(long id, String objectId, String country, boolean isDefault, int expMonth, int expYear, String fingerprint, String label, String owner, String type, String last4, String stripeToken, String createdAt, String updatedAt) {
        PaymentCardModel model = read(id);
        model.objectId = objectId;
        model.country = country;
        model.isDefault = isDefault;
        model.expMonth = expMonth;
        model.expYear = expYear;
        model.fingerprint = fingerprint;
        model.label = label;
        model.owner = owner;
        model.type = type;
        model.last4 = last4;
        model.stripeToken = stripeToken;
        model.createdAt = createdAt;
        model.updatedAt = updatedAt;
        model.save();
        return model;
    }

    /**
     * Deletes at most one row, since Id is the primary key.
     */
    public static void delete(long id) {
        new Delete().from(PaymentCardModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * Empties the PaymentCard table.
     */
    public static void deleteAll() {
        new Delete().from(PaymentCardModel.class).execute();
    }
}
