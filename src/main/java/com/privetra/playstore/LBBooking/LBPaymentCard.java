/*
 * Parse subclass for the "LBPaymentCard" class. It serves as a stored card and also as a client
 * for the card cloud functions. Cards are added and made default through cloud functions, while
 * clearing the default is saved on the object itself. getFromParseObject copies columns from a
 * fetched object into the public fields of a new instance, and reads each column separately so one
 * bad value leaves only that field empty. Results go to the single LBPaymentCardCallListener
 * through completion.
 */
package com.privetra.playstore.LBBooking;

import com.privetra.playstore.androidpay.AndroidPaySettings;
import com.privetra.playstore.utility.Logcat;
import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

@ParseClassName("LBPaymentCard")
public class LBPaymentCard extends ParseObject{

    public static Long CARD_ID_GOOGLE_PAY = -4L;

    public static String CARD_LABEL_ANDROID_PAY = "ANDROID PAY";
    /**
     * Column names in the Parse class. getFromParseObject reads the same names as string literals.
     */
    public static final String  LBPaymentCardPropertyCreatedAt           = "createdAt";
    public static final String  LBPaymentCardPropertyCountry             = "Country";
    public static final String  LBPaymentCardPropertyExpMonth            = "ExpMonth";
    public static final String  LBPaymentCardPropertyExpYear             = "ExpYear";
    public static final String  LBPaymentCardPropertyFingerprint         = "Fingerprint";
    public static final String  LBPaymentCardPropertyLabel               = "Label";
    public static final String  LBPaymentCardPropertyOwner               = "Owner";
    public static final String  LBPaymentCardPropertyType                = "Type";
    public static final String  LBPaymentCardPropertyCVCCheck            = "cvc_check";
    public static final String  LBPaymentCardPropertyLast4               = "last4";
    public static final String  LBPaymentCardPropertyStripeCardId        = "stripeCardId";
    public static final String  LBPaymentCardPropertyStripeToken         = "stripeToken";
    public static final String  LBPaymentCardPropertyDefault             = "Default";


    /**
     * Plain Java fields that put and get do not touch; only getFromParseObject fills them.
     */
    public String Country = null;
    public Integer ExpMonth = null;
    public Integer ExpYear = null;
    public String Fingerprint = null;
    public String Label = null;
    public String Owner = null;
    public String Type = null;
    public String cvc_check = null;
    public String last4 = null;
    public String stripeCardId = null;
    public String stripeToken = null;


    private LBPaymentCardCallListener mListener;



    /**
     * Parse needs a public no-argument constructor to build subclass instances. An instance made
     * this way has no listener until setListener is called.
     */
    public LBPaymentCard() {

    }

    public LBPaymentCard(LBPaymentCardCallListener listener) {
        this.setListener(listener);
    }

    public void setListener(LBPaymentCardCallListener listener) {
        mListener = listener;
    }

    public void completion(String title, Exception e) {
        // There is no null check here, so a listener must be set before any request completes.
        mListener.completion(title,e);
    }

    public void addCardWithToken (String aToken, String labelString) {
        Map<String,Object> params = new HashMap();
        params.put("cardToken", aToken);
        params.put("label", labelString);

        ParseUser parseUser = ParseUser.getCurrentUser();
        // Without a logged-in user, placeholder text is sent instead of a user id.
        params.put("userId", (parseUser != null && parseUser.getObjectId() != null)? parseUser.getObjectId() : "User Error?") ;

        ParseCloud.callFunctionInBackground("query_payments_registerCreditCard", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {


                // Reports the returned object's toString, or null when nothing came back.
                LBPaymentCard.this.completion(object != null ? object.toString() : null, e);
            }
        });

    }

    public String type = null;
    public String country = null;
    /**
     * Creation time in milliseconds since the epoch, set by getFromParseObject or setId.
     */
    private Long id = null;

    /**
     * true turns off the Android Pay default and asks the server to make this card the default;
     * the listener is called only on success, with "". false clears the card's Default column,
     * saves eventually and always calls the listener with the save result.
     */
    public void setDefault(boolean aBoolean) {
        defaultBoolean = aBoolean;
        if (aBoolean) {
            // Making this card the default turns the Android Pay default off; !aBoolean is false
            // here.
            AndroidPaySettings.getInstance().setDefault(!aBoolean);

            ParseUser parseUser = ParseUser.getCurrentUser();

            Map<String, Object> params = new HashMap();
            params.put("objectId", getObjectId());
            // Needs a logged-in user, because getCurrentUser returns null otherwise.
            params.put("owner", parseUser.getObjectId());
            // The catch covers only failures while starting the call. Server errors arrive in
            // done.
            try {
                ParseCloud.callFunctionInBackground("query_payments_setDefaultCreditCard", params, new FunctionCallback<LBPaymentCard>() {
                    @Override
                    public void done(LBPaymentCard object, ParseException e) {
                        if(e == null) {
                            LBPaymentCard.this.completion("", e);
                        }
                        else{
                            Logcat.e(e.getMessage(),e);
                        }
                    }
                });
            } catch (Exception e) {
                Logcat.e(e.getMessage(),e);
            }
        }
        else {
            // Only Default is saved, not the default ACL that the card got when it was made.
            revert("ACL");
            put(LBPaymentCardPropertyDefault, aBoolean);
            // saveEventually queues the save while offline and retries it later, so the callback
            // can run much later.
            saveEventually(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    LBPaymentCard.this.completion("", e);
                }
            });
        }
    }

    /**
     * Local mirror of the Default column, set by setDefault and getFromParseObject.
     */
    public boolean defaultBoolean = false;


    public static LBPaymentCard getFromParseObject(ParseObject card, LBPaymentCardCallListener handler) {
        LBPaymentCard aPaymentCard = new LBPaymentCard(handler);
        try {
            aPaymentCard.last4 = (String) card.get("last4");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            aPaymentCard.Label = (String) card.get("Label");

        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            aPaymentCard.stripeCardId = (String) card.get("stripeCardId");

        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            aPaymentCard.stripeToken = (String) card.get("stripeToken");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            // A missing Default gives null, and unboxing it throws. The throw is caught and the
            // field stays false.
            aPaymentCard.defaultBoolean = (Boolean) card.get("Default");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            // A value of another type throws ClassCastException, which is logged and leaves the
            // field null.
            aPaymentCard.ExpYear = (Integer)card.get("ExpYear");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            aPaymentCard.ExpMonth = (Integer) card.get("ExpMonth");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            aPaymentCard.type = (String) card.get("Type");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            aPaymentCard.cvc_check = (String)card.get("cvc_check");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }
        try {
            aPaymentCard.country = (String) card.get("Country");
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }

        try {
            // Copying the object id lets setDefault's cloud call and saves address the same server
            // row.
            aPaymentCard.setObjectId(card.getObjectId());
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }

        try {
            // A null createdAt throws here and leaves id null.
            aPaymentCard.id = card.getCreatedAt().getTime();
        } catch (Exception e) {
            Logcat.e(e.getMessage(),e);
        }

        return aPaymentCard;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
