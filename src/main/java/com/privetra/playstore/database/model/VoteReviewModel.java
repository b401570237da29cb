/*
 * Stores vote records taken from Parse objects in a local ActiveAndroid table, with static create,
 * read, update and delete helpers. create copies a ParseObject's Review, User and Value fields and
 * its creation and update times, then saves and returns the row. update loads a row by its local
 * Id, overwrites every column and saves it again. Reads and deletes work on the local Id column or
 * on the whole table.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.parse.ParseObject;

import java.util.List;

@Table(name = "VoteReview")
public class VoteReviewModel extends Model{

    @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
    public String objectId;

    @Column(name = "Review")
    public String review;

    @Column(name = "User")
    public String user;

    @Column(name = "Value")
    public int value;

    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    public VoteReviewModel() {
        super();
    }

    /**
     * Copies each non-null string into a new String and copies value in every case, so a null
     * source field leaves the copy's field null.
     */
    public VoteReviewModel(VoteReviewModel copyModel){
        if(copyModel.objectId != null)
            this.objectId = new String(copyModel.objectId);
        if(copyModel.review != null)
            this.review = new String(copyModel.review);
        if(copyModel.user != null)
            this.user = new String(copyModel.user);
        if(copyModel.createdAt != null)
            this.createdAt = new String(copyModel.createdAt);
        if(copyModel.updatedAt != null)
            this.updatedAt = new String(copyModel.updatedAt);
        this.value = copyModel.value;

    }

    public static VoteReviewModel create(ParseObject parseObject) {
        VoteReviewModel voteReviewModel = new VoteReviewModel();

        voteReviewModel.objectId = parseObject.getObjectId();
        voteReviewModel.review = parseObject.getString("Review");
        voteReviewModel.user = parseObject.getString("User");
        // Value is set only when the Parse field is present; otherwise the int column keeps its
        // default of 0.
        if (parseObject.getNumber("Value")!= null) voteReviewModel.value = parseObject.getNumber("Value").byteValue();
        // Both timestamps are stored as Date.toString() text, so any later parsing or ordering has
        // to work from that text format.
        voteReviewModel.createdAt = parseObject.getCreatedAt().toString();
        voteReviewModel.updatedAt = parseObject.getUpdatedAt().toString();

        // There is no lookup before saving, unlike UserModel.create, so creating a row whose
        // objectId is already stored runs into the unique FAIL constraint.
        voteReviewModel.save();

        return voteReviewModel;
    }

    public static VoteReviewModel read(long id) {
        return new Select()
                .from(VoteReviewModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    public static VoteReviewModel readFirst() {
        return new Select()
                .from(VoteReviewModel.class)
                .limit(1)
                .executeSingle();
    }

    public static List<VoteReviewModel> readAll() {
        return new Select()
                .from(VoteReviewModel.class)
                .execute();
    }

    public static List<VoteReviewModel> readAll(int limit, int offset) {
        return new Select()
                .from(VoteReviewModel.class)
                .limit(limit)
                .offset(offset)
                .execute();
    }

    /**
     * Replaces all six columns, objectId included, on the row found by local Id before saving; any
     * argument passed as null is written as null.
     */
    public static VoteReviewModel update(long id, String objectId, String review, String user, int value, String createdAt, String updatedAt) {
        VoteReviewModel voteReviewModel = read(id);

        voteReviewModel.objectId = objectId;
        voteReviewModel.review = review;
        voteReviewModel.user = user;
        voteReviewModel.value = value;
        voteReviewModel.createdAt = createdAt;
        voteReviewModel.updatedAt = updatedAt;

        voteReviewModel.save();

        return voteReviewModel;
    }

    public static void delete(long id) {
        new Delete()
                .from(VoteReviewModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    public static void deleteAll() {
        new Delete()
                .from(VoteReviewModel.class)
                .execute();
    }

}
