/*
 * Binds a list of notifications to rows showing the author's avatar, an optional liked image, the
 * message and a relative age. Avatars and images come from local models when present, and
 * otherwise from background Parse fetches. Those fetch callbacks write into the row's holder only
 * if it still shows the same notification. Tapping an avatar opens a profile popup through the
 * stored FragmentManager. refill swaps the context, list and manager and asks the list to rebind.
 */
package com.privetra.playstore.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privetra.playstore.LBBooking.LBMember;
import com.privetra.playstore.R;
import com.privetra.playstore.database.model.ImageModel;
import com.privetra.playstore.database.model.NotificationModel;
import com.privetra.playstore.database.model.UserModel;
import com.privetra.playstore.dialog.ProfilePopupDialogFragment;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.widget.RobotoTextView;
import com.privetra.playstore.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------

    private final String USER_POPUP = "user_popup";

    // ------------------------------------------------------------------------
    // PROPERTIES
    // ------------------------------------------------------------------------

    private List<NotificationModel> mNotificationList;
    /**
     * Used by the avatar click listener to show the profile popup; replaced by refill.
     */
    private FragmentManager mFragmentManager;

    /**
     * Avatar options: placeholder_profile for an empty or failing URI, with caching in memory and
     * on disc.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Liked-image options, differing from the avatar ones only in the no-photos placeholder.
     */
    private DisplayImageOptions mDisplayPhotoOptions;

    /**
     * Shared loader instance; the options passed on each call decide placeholders and caching.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    // ------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------

    private Context mContext;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------

    public NotificationListAdapter(Context context,
                                   List<NotificationModel> arrayList,
                                   FragmentManager fragmentManager) {
        this.mContext = context;
        this.mNotificationList = arrayList;
        this.mFragmentManager = fragmentManager;

        this.mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_profile)
                .showImageOnFail(R.drawable.placeholder_profile)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        this.mDisplayPhotoOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_profile_nophotos)
                .showImageOnFail(R.drawable.placeholder_profile_nophotos)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    // ------------------------------------------------------------------------
    // OVERRIDES
    // ------------------------------------------------------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Builds the holder only for a freshly inflated row; recycled rows reuse the one stored in
        // the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_notifications_item, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.imageViewPhoto = (RoundedImageView) view.findViewById(R.id.fragment_notifications_item_photo);
            holder.imageViewSmile = (ImageView) view.findViewById(R.id.fragment_notifications_item_smile);
            holder.textViewText = (RobotoTextView) view.findViewById(R.id.fragment_notifications_item_text);
            holder.textViewDate = (RobotoTextView) view.findViewById(R.id.fragment_notifications_item_date);
            holder.imageViewImage = (ImageView) view.findViewById(R.id.fragment_notifications_item_image);
            view.setTag(holder);
        }

        // Bound by position; the list is non-null here, because getCount returns 0 for a null list
        // and no rows are then requested.
        final NotificationModel notification = mNotificationList.get(position);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // A fetch answered after the row was reused for another notification leaves the row alone.
        holder.notification = notification;

        if (notification != null) {
            // author holds the user's object id, used both for the local lookup and for the
            // background fetch.
            if (notification.author != null) {
                // getting user

                final UserModel localUser = UserModel.read(notification.author);
                // Reset to the placeholder first, so a recycled row does not show the previous
                // author while the lookup or fetch runs.
                holder.imageViewPhoto.setImageResource(R.drawable.placeholder_profile);

                // The listener captures this notification's author and is set again on every bind,
                // so a reused row opens the matching profile.
                holder.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfilePopupDialogFragment newFragment = ProfilePopupDialogFragment.newInstance(notification.author);
                        newFragment.show(mFragmentManager, USER_POPUP);
                    }
                });

                // No local user: fetch the member by object id in the background and build a
                // UserModel from the result.
                if (localUser == null) {
                    LBMember user = new LBMember();
                    user.setObjectId(notification.author);

                    Logcat.e(notification.author + " AUTOR id");

                    user.fetchInBackground(new GetCallback<ParseUser>() {
                        @Override
                        public void done(ParseUser object, ParseException e) {
                            // Skipped entirely when mContext is null, which refill can set.
                            if (mContext != null) {
                                if (e == null) {
                                    if (object != null) {
                                        UserModel user = UserModel.create(object);

                                        // The UserModel is saved only when ProfileIcon has a URL,
                                        // and ProfileIconFull is copied only when that file is
                                        // present. Without an icon the model is not saved and the
                                        // row regains the placeholder.
                                        if (object.getParseFile("ProfileIcon") != null &&
                                                object.getParseFile("ProfileIcon").getUrl() != null) {
                                            Logcat.e(object.getParseFile("ProfileIcon").getUrl() + " URL");
                                            user.profileIcon = object.getParseFile("ProfileIcon").getUrl();
                                            if (holder.notification == notification) {
                                                mImageLoader.displayImage(user.profileIcon, holder.imageViewPhoto, mDisplayImageOptions);
                                            }

                                            if (object.getParseFile("ProfileIconFull") != null) {
                                                user.profileIconFull = object.getParseFile("ProfileIconFull").getUrl();
                                            }

                                            user.save();
                                        } else if (holder.notification == notification) {
                                            holder.imageViewPhoto.setImageResource(R.drawable.placeholder_profile);
                                        }
                                    }
                                } else {
                                    Logcat.e(e.getMessage());
                                    if (holder.notification == notification) {
                                        holder.imageViewPhoto.setImageResource(R.drawable.placeholder_profile);
                                    }
                                }
                            }
                        }
                    });
                } else if (localUser.profileIcon != null &&
                        localUser.profileIcon.length() > 3) {
                    // A cached icon string counts as usable only when it is longer than three
                    // characters; shorter or null values fall through to the placeholder.
                    mImageLoader.displayImage(localUser.profileIcon, holder.imageViewPhoto, mDisplayImageOptions);
                } else {
                    holder.imageViewPhoto.setImageResource(R.drawable.placeholder_profile);
                }
            } else {
                // Notifications without an author get the generic notification placeholder instead
                // of a profile image.
                holder.imageViewPhoto.setImageResource(R.drawable.img_notifications_placeholder);
            }

            // getting image

            holder.imageViewImage.setVisibility(View.GONE);
            // The image area starts hidden on every bind. It is shown only for an image-like
            // notification (matched case-insensitively) whose object id leads to an image with a
            // usable URL.
            if (notification.type != null &&
                    notification.type.equalsIgnoreCase(
                            "image-like") &&
                    notification.object != null) {
                ImageModel image_m = ImageModel.read(notification.object);
                if (image_m == null) {
                    // Not in the local store: fetch the LBImage object with that id and build an
                    // ImageModel from it.
                    ParseObject image = new ParseObject("LBImage");
                    image.setObjectId(notification.object);
                    image.fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (mContext != null) {
                                if (e == null) {
                                    // getting image from parse

                                    ImageModel image_m = ImageModel.create(object);
                                    // Stops here if the row now shows a different notification,
                                    // leaving that notification's own binding untouched.
                                    if (holder.notification != notification) {
                                        return;
                                    }
                                    // Same rule as the avatar: the full-size URL must be longer
                                    // than three characters. The no-photos placeholder is set
                                    // before the loader replaces it.
                                    if (image_m.fullSizeUrl != null &&
                                            image_m.fullSizeUrl.length() > 3) {
                                        holder.imageViewImage.setVisibility(View.VISIBLE);
                                        holder.imageViewImage.setImageResource(R.drawable.placeholder_profile_nophotos);
                                        mImageLoader.displayImage(image_m.fullSizeUrl, holder.imageViewImage, mDisplayPhotoOptions);
                                    } else {
                                        holder.imageViewImage.setVisibility(View.GONE);
                                    }
                                } else {
                                    Logcat.e(e.getMessage());
                                    if (holder.notification == notification) {
                                        holder.imageViewImage.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // getting image from db

                    holder.imageViewImage.setVisibility(View.VISIBLE);
                    // Reads the local ImageModel again by the same id and shows its full-size URL
                    // with the photo options.
                    mImageLoader.displayImage(ImageModel.read(notification.object).fullSizeUrl, holder.imageViewImage, mDisplayPhotoOptions);
                }
            }

            // The message is set on every bind, so a recycled row never keeps an old text.
            holder.textViewText.setText(notification.message);

            // createdAt is parsed with a day-of-week, month, day, time, zone, year pattern, and
            // today is the device's current time.
            Calendar notificationTimeStamp = DateConvertor.stringToCalendar(notification.createdAt,
                    "EEE MMM dd HH:mm:ss zzz yyyy");

            Calendar today = Calendar.getInstance();

            // Both differences use integer division of the elapsed milliseconds, so partial units
            // are dropped: a notification 30 hours old gives diffInDays 1 and diffInHours 30.
            long diffInDays = (today.getTimeInMillis() - notificationTimeStamp.getTimeInMillis())
                    / (24 * 60 * 60 * 1000);

            long diffInHours = (today.getTimeInMillis() - notificationTimeStamp.getTimeInMillis())
                    / (60 * 60 * 1000);

            // Under a day shows hours: 5 hours gives "5" plus the plural string, exactly 1 hour
            // the singular, and under an hour "0" with the plural. From 1 to 14 days shows days
            // the same way, and 15 days or more shows the date as MM/dd/yyyy.
            if (diffInDays < 1) {
                // hours
                if (diffInHours == 1) {
                    holder.textViewDate.setText(String.valueOf(diffInHours) + " " +
                            mContext.getResources().getString(R.string.fragment_notification_item_hour));
                } else {
                    holder.textViewDate.setText(String.valueOf(diffInHours) + " " +
                            mContext.getResources().getString(R.string.fragment_notification_item_hours));
                }
            } else if (diffInDays < 15) {
                // day
                if (diffInDays == 1) {
                    holder.textViewDate.setText(String.valueOf(diffInDays) + " " +
                            mContext.getResources().getString(R.string.fragment_notification_item_day));
                } else {
                    holder.textViewDate.setText(String.valueOf(diffInDays) + " " +
                            mContext.getResources().getString(R.string.fragment_notification_item_days));
                }
            } else {
                // date
                holder.textViewDate.setText(
                        DateConvertor.calendarToString(
                                notificationTimeStamp,
                                "MM/dd/yyyy")
                );
            }
        }

        return view;
    }

    /**
     * Rebinds the adapter to new data without recreating it; the new list may be null, which
     * getCount treats as empty.
     */
    public void refill(Context context,
                       List<NotificationModel> arrayList,
                       FragmentManager fragmentManager) {
        this.mContext = context;
        this.mNotificationList = arrayList;
        mFragmentManager = fragmentManager;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return mNotificationList == null ? 0 : mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList == null ? null : mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the model's own id; 0 when there is no list.
        return mNotificationList == null ? 0 : mNotificationList.get(position).getId();
    }

    // ------------------------------------------------------------------------
    // INNER CLASSES
    // ------------------------------------------------------------------------

    static class ViewHolder {
        /**
         * Row views found once at inflation and reused across binds.
         */
        RoundedImageView imageViewPhoto;
        RobotoTextView textViewText;
        RobotoTextView textViewDate;

        ImageView imageViewSmile;
        ImageView imageViewImage;

        /**
         * The notification this row currently shows; the fetch callbacks compare against it by
         * reference before touching the views.
         */
        NotificationModel notification;
    }
}
