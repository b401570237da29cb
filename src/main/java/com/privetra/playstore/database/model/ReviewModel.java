/*
 * Caches lounge reviews in a local ActiveAndroid table. create and userUpdate copy fields from
 * Parse objects, and voteWith records a vote on the row. Most reads skip rows flagged Hidden by
 * matching Hidden=0, the integer form in which the boolean column is stored; readFirst and the
 * unpaged readAll do not filter. readLatest and getCount work over one lounge's visible reviews:
 * the first picks the newest by parsed updatedAt, the second counts those that have text.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.utility.DateConvertor;
import com.parse.ParseObject;

import java.util.List;

/**
 * objectId is unique with FAIL on conflict, so a second insert of an objectId already stored is
 * refused.
 */
@Table(name = "Review")
public class ReviewModel extends Model {


    // PUBLIC ATTRIBUTE
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

    @Column(name = "Content")
    public String content;

    @Column(name = "Downvotes")
    public int downvotes;

    /**
     * Rows with this flag set are excluded by every read that adds Hidden=0.
     */
    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "Lounge")
    public String lounge;

    @Column(name = "Rating")
    public int rating;

    @Column(name = "ReviewCleanliness")
    public boolean reviewCleanliness;

    @Column(name = "ReviewComfort")
    public boolean reviewComfort;

    @Column(name = "ReviewQuality")
    public boolean reviewQuality;

    @Column(name = "ReviewService")
    public boolean reviewService;

    @Column(name = "Upvotes")
    public int upvotes;

    @Column(name = "User")
    public String user;

    /**
     * create sets this to 100, and voteWith(boolean) replaces it with 1 or -1.
     */
    @Column(name = "voteWith")
    public int voteWith;

    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    // CONSTRUCTOR
    public ReviewModel() {
        super();
    }

    /**
     * Copies each column except voteWith, which stays 0 in the copy, and the database Id. Non-null
     * strings are duplicated.
     */
    public ReviewModel(ReviewModel model) {
        super();

        if (model.objectId != null)
            this.objectId = new String(model.objectId);
        if (model.content != null)
            this.content = new String(model.content);

        this.downvotes = model.downvotes;
        this.hidden = model.hidden;

        if (model.lounge != null)
            this.lounge = new String(model.lounge);

        this.rating = model.rating;
        this.reviewCleanliness = model.reviewCleanliness;
        this.reviewComfort = model.reviewComfort;
        this.reviewQuality = model.reviewQuality;
        this.reviewService = model.reviewService;
        this.upvotes = model.upvotes;

        if (model.user != null)
            this.user = new String(model.user);
        if (model.createdAt != null)
            this.createdAt = new String(model.createdAt);
        if (model.updatedAt != null)
            this.updatedAt = new String(model.updatedAt);
    }

    // PUBLIC METHOD
    public static ReviewModel create(ParseObject entity) {
        // Absent Parse keys give null strings and false booleans. An absent number skips its
        // assignment, leaving the field at 0.
        ReviewModel model = new ReviewModel();
        model.objectId = entity.getObjectId();
        model.content = entity.getString("Content");

        if (entity.getNumber("Downvotes") != null) {
            model.downvotes = entity.getNumber("Downvotes").intValue();
        }

        model.hidden = entity.getBoolean("Hidden");
        model.lounge = entity.getString("Lounge");

        if (entity.getNumber("Rating") != null) {
            model.rating = entity.getNumber("Rating").intValue();
        }

        model.reviewCleanliness = entity.getBoolean("ReviewCleanliness");
        model.reviewComfort = entity.getBoolean("ReviewComfort");
        model.reviewQuality = entity.getBoolean("ReviewQuality");
        model.reviewService = entity.getBoolean("ReviewService");

        if (entity.getNumber("Upvotes") != null) {
            model.upvotes = entity.getNumber("Upvotes").intValue();
        }

        model.user = entity.getString("User");
        // getCreatedAt and getUpdatedAt must be non-null. Their toString output is the layout that
        // readLatest parses.
        model.createdAt = entity.getCreatedAt().toString();
        model.updatedAt = entity.getUpdatedAt().toString();
        model.voteWith = 100;

        model.save();

        return model;
    }

    /**
     * Hidden rows are treated as absent, so null is returned for them just as for an Id that does
     * not exist.
     */
    public static ReviewModel read(long id) {
        return new Select()
                .from(ReviewModel.class)
                .where("Id=? AND Hidden=?", id, 0)
                .executeSingle();
    }

    public static ReviewModel read(String objectId) {
        return new Select()
                .from(ReviewModel.class)
                .where("objectId=? AND Hidden=?", objectId, 0)
                .executeSingle();
    }

    /**
     * Not filtered on Hidden, so this can return a hidden review.
     */
    public static ReviewModel readFirst() {
        return new Select()
                .from(ReviewModel.class)
                .limit(1)
                .executeSingle();
    }

    /**
     * Loads every visible review of the lounge and keeps the one whose updatedAt parses to the
     * latest Date.
     */
    public static ReviewModel readLatest(LoungeModel loungeModel) {
        List<ReviewModel> reviewModelList = new Select()
                .from(ReviewModel.class)
                .where("Lounge = ? AND Hidden=?", loungeModel.objectId, 0)
                .execute();
        ReviewModel reviewModel;
        try {
            // An empty list makes get(0) throw IndexOutOfBoundsException, which becomes a null
            // result.
            reviewModel = reviewModelList.get(0);

            for (int i = 1; i < reviewModelList.size(); i++) {
                // If the updatedAt values rank 1, 3, 2 in list order, the second row wins. On
                // equal times the earlier list entry is kept, because before is strict.
                if (DateConvertor.stringToDate(reviewModel.updatedAt, "EEE MMM dd HH:mm:ss zzz yyyy").before(DateConvertor.stringToDate(reviewModelList.get(i).updatedAt, "EEE MMM dd HH:mm:ss zzz yyyy"))) {
                    reviewModel = reviewModelList.get(i);
                }
            }
        } catch (IndexOutOfBoundsException error) {
            reviewModel = null;
        }
        return reviewModel;
    }

    public static List<ReviewModel> readAll() {
        return new Select()
                .from(ReviewModel.class)
                .execute();
    }

    /**
     * Counts the lounge's visible reviews that have non-empty Content, by loading them all and
     * taking the list size. A row with NULL Content fails Content!='' in SQL and is not counted.
     */
    public static int getCount(LoungeModel loungeModel) {
        return new Select()
                .from(ReviewModel.class)
                .where("Lounge = ? AND Hidden=? AND Content!=?", loungeModel.objectId, 0, "")
                .execute()
                .size();
    }

    /**
     * limit and offset apply in SQL to visible rows, with no ORDER BY.
     */
    public static List<ReviewModel> readAll(int limit, int offset) {
        return new Select()
                .from(ReviewModel.class)
                .where("Hidden=?", 0)
                .limit(limit)
                .offset(offset)
                .execute();
    }

    public static List<ReviewModel> readAllWhereLounge(LoungeModel loungeModel) {
        return new Select()
                .from(ReviewModel.class)
                .where("Lounge = ? AND Hidden=?", loungeModel.objectId, 0)
                .execute();
    }

    /**
     * Returns only this user's visible reviews that have non-empty Content.
     */
    public static List<ReviewModel> readAllWhereUser(String user) {
        return new Select()
                .from(ReviewModel.class)
                .where("User = ? AND Hidden=? AND Content!=?", user, 0, "")
                .execute();
    }

    /**
     * Takes the first limit visible rows of the lounge in SQLite's row order.
     */
    public static List<ReviewModel> readAllWhereLoungeLimit(LoungeModel loungeModel, int limit) {
        return new Select()
                .from(ReviewModel.class)
                .where("Lounge = ? AND Hidden=?", loungeModel.objectId, 0)
                .limit(limit)
                .execute();
    }

    /**
     * Applies the user-editable fields from the Parse object to the visible row with the same
     * objectId. The vote counts, Hidden, Lounge, User and voteWith are left as stored.
     */
    public static ReviewModel userUpdate(ParseObject entity) {
        ReviewModel model = read(entity.getObjectId());
        // A missing or hidden row makes read return null, so the first assignment throws a caught
        // NullPointerException and null is returned. A missing Rating throws at intValue after
        // objectId and content are set on the object but before save, so the database row stays
        // unchanged.
        try {
            model.objectId = entity.getObjectId();
            model.content = entity.getString("Content");
            model.rating = entity.getNumber("Rating").intValue();

            model.reviewCleanliness = entity.getBoolean("ReviewCleanliness");
            model.reviewComfort = entity.getBoolean("ReviewComfort");
            model.reviewQuality = entity.getBoolean("ReviewQuality");
            model.reviewService = entity.getBoolean("ReviewService");

            model.createdAt = entity.getCreatedAt().toString();
            model.updatedAt = entity.getUpdatedAt().toString();

            model.save();
        } catch (NullPointerException error) {
        }
        return model;
    }

    /**
     * Sets voteWith to 1 for an upvote and -1 otherwise, then saves at once. The Upvotes and
     * Downvotes columns are not touched.
     */
    public void voteWith(boolean upvote) {
        if (upvote) {
            this.voteWith = 1;
        } else {
            this.voteWith = -1;
        }
        this.save();
    }

    /**
     * Removes by Id whether or not the row is hidden.
     */
    public static void delete(long id) {
        new Delete().from(ReviewModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * Empties the Review table, hidden rows included.
     */
    public static void deleteAll() {
        new Delete().from(ReviewModel.class).execute();
    }
}
