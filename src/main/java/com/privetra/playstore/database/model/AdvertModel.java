/*
 * Keeps adverts in a local ActiveAndroid table and reads them back. Rows come in either from
 * another AdvertModel via create(AdvertModel) or from a Parse object, and both paths insert a new
 * row with save(). The single-row reads and the paged list skip hidden adverts, while readFirst
 * does not. The paged list is ordered by name, so its pages stay stable.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.utility.ArrayConverter;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

/**
 * Each instance is one Advert row, keyed by ActiveAndroid's inherited Id column.
 */
@Table(name = "Advert")
public class AdvertModel extends Model {

    /**
     * Server id; unique with FAIL, so each advert can be inserted only once.
     */
    @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
    public String objectId;

    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "CampaignType")
    public String campaignType;

    @Column(name = "Content")
    public String content;

    @Column(name = "Name")
    public String name;

    /**
     * Flattened list of tags, produced by ArrayConverter.
     */
    @Column(name = "Tags")
    public String tags;

    @Column(name = "startDate")
    public Date startDate;

    @Column(name = "endDate")
    public Date endDate;

    @Column(name = "Url")
    public String url;

    public AdvertModel() {
        super();
    }

    /**
     * Duplicates strings into new String objects but shares the same Date objects with the source,
     * so mutating a Date affects both models. The copy has no Id and is not saved.
     */
    public AdvertModel(AdvertModel copyModel) {

        if(copyModel.objectId != null) {
            this.objectId = new String(copyModel.objectId);
        }
        this.hidden = copyModel.hidden;
        if(copyModel.campaignType != null) {
            this.campaignType = new String(copyModel.campaignType);
        }
        if(copyModel.content != null) {
            this.content = new String(copyModel.content);
        }
        if(copyModel.name != null) {
            this.name = new String(copyModel.name);
        }
        if(copyModel.tags != null) {
            this.tags = new String(copyModel.tags);
        }
        if(copyModel.startDate != null) {
            this.startDate = copyModel.startDate;
        }
        if(copyModel.endDate != null) {
            this.endDate = copyModel.endDate;
        }
        if(copyModel.url != null) {
            this.url = new String(copyModel.url);
        }
    }

    /**
     * Copies fields the same way as the copy constructor, then inserts the result as a new row.
     * The source's Id is not carried over, so its objectId must not already be stored.
     */
    public static AdvertModel create(AdvertModel advert) {

        AdvertModel advertModel = new AdvertModel();

        advertModel.objectId = advert.objectId;
        advertModel.hidden = advert.hidden;
        if(advert.campaignType != null) {
            advertModel.campaignType = new String(advert.campaignType);
        }
        if(advert.content != null) {
            advertModel.content = new String(advert.content);
        }
        if(advert.name != null) {
            advertModel.name = new String(advert.name);
        }
        if(advert.tags != null) {
            advertModel.tags = new String(advert.tags);
        }
        if(advert.startDate != null) {
            advertModel.startDate = advert.startDate;
        }
        if(advert.endDate != null) {
            advertModel.endDate = advert.endDate;
        }
        if(advert.url != null) {
            advertModel.url = new String(advert.url);
        }

        advertModel.save();

        return advertModel;
    }

    /**
     * No null guards here but for Content, unlike the access-rule loader. The server key is "URL"
     * while the column is "Url".
     */
    public static AdvertModel create(ParseObject parseObject) {

        AdvertModel advertModel = new AdvertModel();

        advertModel.objectId = parseObject.getObjectId();
        advertModel.hidden = parseObject.getBoolean("Hidden");
        advertModel.campaignType = parseObject.getString("CampaignType");
        advertModel.url = parseObject.getString("URL");
        advertModel.name = parseObject.getString("Name");
        // Content is a JSON object on the server; its text is stored.
        advertModel.content = parseObject.has("Content") ? parseObject.getJSONObject("Content").toString() : null;
        advertModel.tags = ArrayConverter.convertParseListToString(parseObject.getList("Tags"));
        // getDate yields null when a date is absent, and the column then stays null.
        advertModel.startDate = parseObject.getDate("startDate");
        advertModel.endDate = parseObject.getDate("endDate");

        advertModel.save();

        return advertModel;
    }


    /**
     * A hidden advert reads as null here even when its row exists.
     */
    public static AdvertModel read(long id) {

        return new Select()
                .from(AdvertModel.class)
                .where("Id=? AND Hidden=?", id, 0)
                .executeSingle();
    }

    public static AdvertModel read(String objectId) {

        return new Select()
                .from(AdvertModel.class)
                .where("objectId=? AND Hidden=?", objectId, 0)
                .executeSingle();
    }

    /**
     * Unlike the other reads, applies no Hidden filter and no ordering.
     */
    public static AdvertModel readFirst() {

        return new Select()
                .from(AdvertModel.class)
                .limit(1)
                .executeSingle();
    }

    /**
     * Sorting by name happens before limit and offset, so limit 10 with offset 10 returns the 11th
     * to 20th visible adverts alphabetically.
     */
    public static List<AdvertModel> readAll(int limit, int offset) {

        return new Select()
                .from(AdvertModel.class)
                .where("Hidden = ?", 0)
                .limit(limit)
                .offset(offset)
                .orderBy("Name ASC")
                .execute();
    }

    /**
     * Deletes by Id whether or not the advert is hidden.
     */
    public static void delete(long id) {
        new Delete().from(AdvertModel.class).where("Id=?", id).executeSingle();
    }

    public static void deleteAll() {
        new Delete().from(AdvertModel.class).execute();
    }

}
