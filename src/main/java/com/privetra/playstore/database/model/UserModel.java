/*
 * Maps a Parse user onto a local SQLite row through ActiveAndroid, and offers static lookups and
 * deletes over that table. create is the entry point from the Parse side. If a row with the same
 * objectId is already stored, it returns that row. Otherwise it copies the user's fields into a
 * new row, saves it and returns it. The read, readAll and delete helpers work by the local Id
 * column or by objectId. The copy constructor builds a new object holding the same declared field
 * values.
 */
package com.privetra.playstore.database.model;

import android.database.sqlite.SQLiteException;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.parse.ParseUser;

import java.util.List;

@Table(name = "User")
public class UserModel extends Model{

    /**
     * The column is unique with FAIL on conflict, so saving a second row with an objectId that is
     * already stored fails instead of replacing the first row; create avoids this by looking the
     * id up before inserting.
     */
    @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
    public String objectId;

    @Column(name = "email")
    public String email;

    @Column(name = "firstName")
    public String firstName;

    @Column(name = "ProfileIcon")
    public String profileIcon;

    @Column(name = "ProfileIconFull")
    public String profileIconFull;

    @Column(name = "AirportId")
    public String airportId;

    @Column(name = "bio")
    public String bio;

    public UserModel() {
        super();
    }

    /**
     * Copies each non-null string field into a new String, and null fields stay null; only the
     * fields declared in this class are copied.
     */
    public UserModel(UserModel copyModel){
        if(copyModel.objectId != null)
            this.objectId = new String(copyModel.objectId);
        if(copyModel.email != null)
            this.email = new String(copyModel.email);
        if(copyModel.firstName != null)
            this.firstName = new String(copyModel.firstName);
        if(copyModel.profileIcon != null)
            this.profileIcon = new String(copyModel.profileIcon);
        if(copyModel.profileIconFull != null)
            this.profileIconFull = new String(copyModel.profileIconFull);
        if(copyModel.airportId != null)
            this.airportId = new String(copyModel.airportId);
        if(copyModel.bio != null)
            this.bio = new String(copyModel.bio);
    }

    public static UserModel create(ParseUser parseUser) {
        UserModel userModel;

        try {
            // An existing row wins: it is returned with its stored values, and its fields are not
            // refreshed from parseUser.
            if (read(parseUser.getObjectId()) != null) {
                userModel = read(parseUser.getObjectId());

                return userModel;
            }
        }
        catch (SQLiteException e) {
            // Table not available yet; fall through and create the user
        }

        userModel = new UserModel();

        userModel.objectId = parseUser.getObjectId();
        userModel.email = parseUser.getString("email");
        userModel.firstName = parseUser.getString("firstName");

        // A profile icon is stored as the file's URL. A missing file becomes an empty string
        // rather than null, and so do a missing AirportId and bio below. email and firstName are
        // copied as they are and may be null.
        if (parseUser.getParseFile("ProfileIcon") != null) {
            userModel.profileIcon = parseUser.getParseFile("ProfileIcon").getUrl();
        }
        else {
            userModel.profileIcon = "";
        }

        if (parseUser.getParseFile("ProfileIconFull") != null) {
            userModel.profileIconFull = parseUser.getParseFile("ProfileIconFull").getUrl();
        }
        else {
            userModel.profileIconFull = "";
        }

        if (parseUser.getString("AirportId") != null) {
            userModel.airportId = parseUser.getString("AirportId");

        }
        else {
            userModel.airportId = "";
        }

        if (parseUser.getString("bio") != null) {
            userModel.bio = parseUser.getString("bio");

        }
        else {
            userModel.bio = "";
        }

        // save inserts the new row, so the next create for the same objectId takes the early
        // return above.
        userModel.save();

        return userModel;
    }

    public static UserModel read(long id) {
        return new Select()
                .from(UserModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    public static UserModel read(String objectId) {
        return new Select()
                .from(UserModel.class)
                .where("objectId=?", objectId)
                .executeSingle();
    }

    /**
     * executeSingle gives null when the table is empty.
     */
    public static UserModel readFirst() {
        return new Select()
                .from(UserModel.class)
                .limit(1)
                .executeSingle();
    }

    public static List<UserModel> readAll() {
        return new Select()
                .from(UserModel.class)
                .execute();
    }

    /**
     * Pages through the table: limit 20 with offset 40 skips the first 40 rows and returns up to
     * the next 20. There is no order clause, so what each page holds depends on SQLite's row
     * order.
     */
    public static List<UserModel> readAll(int limit, int offset) {
        return new Select()
                .from(UserModel.class)
                .limit(limit)
                .offset(offset)
                .execute();
    }

    /**
     * Deletes by the local Id column, not by the Parse objectId.
     */
    public static void delete(long id) {
        new Delete()
                .from(UserModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    public static void deleteAll() {
        new Delete()
                .from(UserModel.class)
                .execute();
    }

}
