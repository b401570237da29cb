/*
 * Stores image records locally through ActiveAndroid. create(ParseObject) copies selected fields
 * of a Parse ParseObject into a new row, and update later overwrites a row in full by its local
 * Id. create leaves image, thumbnail, downvote and upvote null, so only update sets them. Rows can
 * be looked up by local Id or by the unique objectId, and the list reads return table order
 * without sorting.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.parse.ParseObject;

import java.util.List;

@Table(name = "Image")
public class ImageModel extends Model {
    
    /**
     * Unique with FAIL, so saving a second row with an existing objectId does not replace the
     * first.
     */
    @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
    public String objectId;

    @Column(name = "Description")
    public String description;

    @Column(name = "FullSizeUrl")
    public String fullSizeUrl;

    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "Image")
    public String image;

    @Column(name = "InstagramId")
    public String instagramId;

    /**
     * Holds the objectId of the owning ParseUser, not the user itself.
     */
    @Column(name = "Owner")
    public String owner;

    @Column(name = "Reviewed")
    public boolean reviewed;

    @Column(name = "Reviewer")
    public String reviewer;

    @Column(name = "Source")
    public String source;

    @Column(name = "Thumbnail")
    public String thumbnail;

    @Column(name = "ThumbnailUrl")
    public String thumbnailUrl;

    /**
     * downvote and upvote are text columns, not counts; create leaves both null.
     */
    @Column(name = "downvote")
    public String downvote;

    @Column(name = "parent")
    public String parent;

    @Column(name = "publicId")
    public String publicId;

    @Column(name = "upvote")
    public String upvote;

    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;
    
    public ImageModel() {
        
    }

    /**
     * Copies every column into a new unsaved model. Non-null strings are duplicated, and the two
     * flags are copied by value.
     */
    public ImageModel(ImageModel copyModel) {
        if(copyModel.objectId != null) {
            objectId = new String(copyModel.objectId);
        }
        if(copyModel.description != null) {
            description = new String(copyModel.description);
        }
        if(copyModel.fullSizeUrl != null) {
            fullSizeUrl = new String(copyModel.fullSizeUrl);
        }
        hidden = copyModel.hidden;
        if(copyModel.image != null) {
            image = new String(copyModel.image);
        }
        if(copyModel.instagramId != null) {
            instagramId = new String(copyModel.instagramId);
        }
        if(copyModel.owner != null) {
            owner = new String(copyModel.owner);
        }
        reviewed = copyModel.reviewed;
        if(copyModel.reviewer != null) {
            reviewer = new String(copyModel.reviewer);
        }
        if(copyModel.source != null) {
            source = new String(copyModel.source);
        }
        if(copyModel.thumbnail != null) {
            thumbnail = new String(copyModel.thumbnail);
        }
        if(copyModel.thumbnailUrl != null) {
            thumbnailUrl = new String(copyModel.thumbnailUrl);
        }
        if(copyModel.downvote != null) {
            downvote = new String(copyModel.downvote);
        }
        if(copyModel.parent != null) {
            parent = new String(copyModel.parent);
        }
        if(copyModel.publicId != null) {
            publicId = new String(copyModel.publicId);
        }
        if(copyModel.upvote != null) {
            upvote = new String(copyModel.upvote);
        }
        if(copyModel.createdAt != null) {
            createdAt = new String(copyModel.createdAt);
        }
        if(copyModel.updatedAt != null) {
            updatedAt = new String(copyModel.updatedAt);
        }
    }

    public static ImageModel create(ParseObject parseModel) {
        ImageModel model = new ImageModel();
        // Any NullPointerException inside this block ends it early, skipping later fields and
        // save(). The partly filled model is then returned without a stored row.
        try {
            model.objectId = parseModel.getObjectId();
            // Each optional string is assigned only when present, so a missing key leaves the
            // field null rather than failing.
            if(parseModel.getString("Description") != null) {
                model.description = parseModel.getString("Description");
            }
            // getBoolean gives false for a missing key, so hidden and reviewed default to false.
            model.hidden = parseModel.getBoolean("Hidden");
            if(parseModel.getString("InstagramId") != null) {
                model.instagramId = parseModel.getString("InstagramId");
            }
            // Only the owner's objectId is stored, so getting the user itself needs a separate
            // lookup.
            if(parseModel.getParseUser("Owner") != null) {
                model.owner = parseModel.getParseUser("Owner").getObjectId();
            }
            model.reviewed = parseModel.getBoolean("Reviewed");
            if(parseModel.getString("FullSizeUrl") != null) {
                model.fullSizeUrl = parseModel.getString("FullSizeUrl");
            }
            if(parseModel.getString("ThumbnailUrl") != null) {
                model.thumbnailUrl = parseModel.getString("ThumbnailUrl");
            }
            if(parseModel.getString("Reviewer") != null) {
                model.reviewer = parseModel.getString("Reviewer");
            }
            if(parseModel.getString("Source") != null) {
                model.source = parseModel.getString("Source");
            }
            if(parseModel.getString("parent") != null) {
                model.parent = parseModel.getString("parent");
            }
            if(parseModel.getString("publicId") != null) {
                model.publicId = parseModel.getString("publicId");
            }
            // If getCreatedAt() returns null, this throws and the catch below returns the model
            // unsaved, with every earlier field already set.
            model.createdAt = parseModel.getCreatedAt().toString();
            model.updatedAt = parseModel.getUpdatedAt().toString();
            model.save();
        } catch (NullPointerException npe) {
            
        }
        return model;
    }

    public static ImageModel read(long uid) {
        return new Select().from(ImageModel.class).where("Id=?", uid).executeSingle();
    }

    public static ImageModel read(String objectId) {
        return new Select().from(ImageModel.class).where("objectId=?", objectId).executeSingle();
    }

    public static ImageModel readFirst() {
        return new Select().from(ImageModel.class).limit(1).executeSingle();
    }

    public static List<ImageModel> readAll() {
        // There is no where or order clause, so rows come back in table order. readAll(count,
        // offset) pages that same order with LIMIT and OFFSET, e.g. count 10 and offset 0 give the
        // first ten rows.
        return new Select().from(ImageModel.class).execute();
    }

    public static List<ImageModel> readAll(int count, int offset) {
        return new Select().from(ImageModel.class).limit(count).offset(offset).execute();
    }

    public static ImageModel update(long uid, String objectId, String description, String fullSizeUrl,
                                        boolean hidden, String image, String instagramId, String owner,
                                        boolean reviewed, String reviewer, String source, String thumbnail,
                                        String thumbnailUrl, String downvote, String parent, String publicId,
                                        String upvote, String createdAt, String updatedAt) {
        // The lookup result is used directly, so this throws NullPointerException when no row has
        // this uid.
        ImageModel model = ImageModel.read(uid);
        // Every column, including objectId and the timestamps, is replaced by the arguments, so a
        // null argument clears that column.
        model.objectId = objectId;
        model.description = description;
        model.fullSizeUrl = fullSizeUrl;
        model.hidden = hidden;
        model.image = image;
        model.instagramId = instagramId;
        model.owner = owner;
        model.reviewed = reviewed;
        model.reviewer = reviewer;
        model.source = source;
        model.thumbnail = thumbnail;
        model.thumbnailUrl = thumbnailUrl;
        model.downvote = downvote;
        model.parent = parent;
        model.publicId = publicId;
        model.upvote = upvote;
        model.createdAt = createdAt;
        model.updatedAt = updatedAt;
        model.save();
        return model;
    }

    public static void delete(long uid) {
        // Removes only the row with this local Id; other rows are untouched.
        new Delete().from(ImageModel.class).where("Id=?", uid).executeSingle();
    }

    public static void deleteAll() {
        // Deletes every row of the Image table.
        new Delete().from(ImageModel.class).execute();
    }
}
