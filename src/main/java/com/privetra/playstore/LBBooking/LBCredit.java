/*
 * Fetches a user's credit entries, their summed remaining balance, a redeemed code and a shareable
 * code through Parse cloud functions. Each server entry becomes an LBCredit that holds a code, a
 * face value and a remaining value. Every request runs in the background and reports through the
 * completation overloads, which pass results to the one listener given at construction or through
 * setListener. totalCreditAmountWithType creates a second LBCredit whose listener sums the list
 * that creditsWithType reports, stores that total in Preferences and returns it through this
 * instance. The credit total and the sharing code are both kept as cached values in Preferences.
 */
package com.privetra.playstore.LBBooking;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Client for credit records kept on Parse cloud functions. Results reach the listener through the
 * completation overloads; without a listener they are dropped.
 */
public class LBCredit {
    /**
     * Face value, read from the credit object's "value" column; stays 0 when that column is
     * absent.
     */
    private Float value = 0.0f;
    /**
     * Balance still available, read from the entry's own "remainingValue"; stays 0 when that value
     * is neither Integer nor Double. totalCreditAmountWithType adds these up.
     */
    private Float remainingValue = 0.0f;

    /**
     * Object id of the credit object, or the exact code typed into addCreditWithCode.
     */
    public String creditCode = null;



    public LBCredit(LBCreditCallListener listener) {
        this.setListener(listener);
    }

    /**
     * Both answers are fixed and read no server data.
     */
    public boolean isActive () {
        return true;
    }

    public String currency () {
        return "USD";
    }

    // MARK: - Listener methods
    private LBCreditCallListener mListener;

    /**
     * Held strongly: callers pass listeners that nothing else references, which must live until
     * the server answers.
     */
    public void setListener(LBCreditCallListener listener){
        mListener = listener;
    }

    /**
     * Each overload forwards to the matching listener method, when there is one.
     */
    public void completation(Float value) {
        // Reading the field into a local once means the null check and the call use the same
        // listener, even if setListener runs in between.
        LBCreditCallListener listener = mListener;
        if(listener != null){
            listener.LBCreditCompletation(value);
        }
    }

    public void completation(ArrayList<LBCredit> results) {
        LBCreditCallListener listener = mListener;
        if(listener != null){
            listener.LBCreditCompletation(results);
        }
    }

    public void completation(LBCredit results, Exception e) {
        LBCreditCallListener listener = mListener;
        if(listener != null){
            listener.LBCreditCompletation(results,e);
        }
    }

    public void completation(Float value, ParseException e) {
        LBCreditCallListener listener = mListener;
        if(listener != null){
            listener.LBCreditCompletation(value,e);
        }
    }

    public void completation(String title, Exception e) {
        LBCreditCallListener listener = mListener;
        if(listener != null){
            listener.LBCreditCompletation(title,e);
        }
    }


    /**
     * Can notify twice. First it reports the cached total at once, if one exists. Then it reports
     * the fresh total after the server answers. On a fetch error the cached value, if any, is
     * followed by the error.
     */
    public void totalCreditAmountWithType(String creditType) {
        // Declared final so the anonymous listener below can write the new total.
        final Preferences preferences = new Preferences(PriveTraApplication.getContext());
        Float cachedCredit = preferences.getLBCreditAmountChachedValue();
        if (cachedCredit != null) {
            completation(cachedCredit);
        }

        // The fetch runs on a helper instance, so its list result lands in this listener instead
        // of on this instance's listener. Errors go through the Float-and-exception method, where
        // value is null.
        LBCredit credit = new LBCredit(new LBCreditCallListener() {
            @Override
            public void LBCreditCompletation(Float value) {

            }

            @Override
            public void LBCreditCompletation(Float value, ParseException e) {
                completation(value, e);
            }

            @Override
            public void LBCreditCompletation(LBCredit results, Exception e) {

            }

            @Override
            public void LBCreditCompletation(String title, Exception e) {

            }

            @Override
            public void LBCreditCompletation(ArrayList<LBCredit> results) {
                // Example: remaining values 5.0 and 12.5 give 17.5, which is cached and sent. An
                // empty list gives 0.
                Float total = 0f;

                for (LBCredit tempCredit :
                        results) {
                    total += tempCredit.remainingValue;
                }

                // Storing the total before reporting it lets the next call report it at once from
                // the cache.
                preferences.setLBCreditAmountChachedValue(total);

                completation(total);

            }
        });
        // Returns straight away; the totals come later through the listener.
        credit.creditsWithType(creditType);
    }

    /**
     * A null type sends no "type" parameter. On a server error, or a failed fetch of any entry,
     * the listener gets a null value and the error.
     */
    public void creditsWithType(String creditType){
        Map<String,Object> params = new HashMap<>();
        if(creditType != null){
            params.put("type", creditType);

        }

        // "credits" returns entry objects. Each one points to a credit object under "credit" and
        // carries its own "remainingValue".
        ParseCloud.callFunctionInBackground("credits", params, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> results, ParseException e) {
                if (e == null) {
                    try {
                        ArrayList<LBCredit> finalResults = new ArrayList<LBCredit>();
                        for (ParseObject aResult : results) {

                            ParseObject intermediate = (ParseObject) aResult.get("credit");
                            // A credit whose code has been removed comes without it, and is not counted.
                            if (intermediate == null) {
                                continue;
                            }
                            // Blocking network call that loads the credit object's fields so
                            // creditWithObject can read "value". A failure jumps to the catch and
                            // discards the whole list.
                            intermediate.fetch();

                            LBCredit aCredit = LBCredit.this.creditWithObject(intermediate);
                            Object creditResult = aResult.get("remainingValue");
                            // A number may come back as Integer or Double. Example: 10 becomes
                            // 10.0f and 7.5 becomes 7.5f.
                            if(creditResult instanceof Integer) {
                                aCredit.remainingValue = Float.valueOf((int) aResult.get("remainingValue"));
                            } else if(creditResult instanceof Double) {
                                aCredit.remainingValue = Float.valueOf(((Double) aResult.get("remainingValue")).floatValue());
                            }
                            finalResults.add(aCredit);
                        }
                        // Entries without a credit are not in the list, so the list can be empty.
                        LBCredit.this.completation( finalResults);
                    } catch (final ParseException e1) {
                        Logcat.e(e1.getMessage(),e1);
                        // The cast selects the Float and ParseException overload. Without it a
                        // bare null would not resolve to one overload.
                        LBCredit.this.completation((Float) null, e1);
                    }
                } else {
                    LBCredit.this.completation((Float) null, e);
                }
            }

        });

    }

    /**
     * Uses the object's own id as the code.
     */
    private LBCredit creditWithObject(ParseObject parseObject) {
        return creditWithObject(parseObject,parseObject.getObjectId());
    }

    private LBCredit creditWithObject(ParseObject parseObject,String creditCode) {
        // Built with a null listener because it only carries data.
        LBCredit credit = new LBCredit(null);

        credit.creditCode = creditCode;
        // A missing "value" leaves value at 0. It arrives as Integer when whole and as Double otherwise.
        if(parseObject.get("value") != null) {
            credit.value = ((Number)parseObject.get("value")).floatValue();
        }

        return credit;
    }

    /**
     * Sends the typed code to "enterCreditCode". The listener gets a credit built from the first
     * result and keyed by that code, or null when the result list is null or empty. The server
     * error is passed along either way.
     */
    public void addCreditWithCode(final String code)  {
        Map<String,Object> params = new HashMap<>();
        params.put("creditCode", code);

        ParseCloud.callFunctionInBackground("enterCreditCode", params, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> results, ParseException e) {
                LBCredit aCredit = null;
                if (results != null && results.size() > 0) {
                    aCredit = new LBCredit(null).creditWithObject(results.get(0), code);
                }
                LBCredit.this.completation(aCredit,e);
            }

        });

    }


    /**
     * Asks "sharingCreditCode" for this user's code, caches its code and value as an LBCreditCode,
     * and reports the credit. On a server error it only logs, and the listener is not called.
     */
    public void sharingCreditCodeWithCompletion() {
        final Preferences preferences = new Preferences(PriveTraApplication.getContext());
        // check cache
        LBCreditCode cachedCredit = preferences.getLBCreditCodeChachedValue();
        if(cachedCredit != null) {
            LBCredit credit = new LBCredit(null);
            credit.creditCode = cachedCredit.creditCode;
            credit.value = cachedCredit.creditValue;
        }

        Map<String,Object> params = new HashMap<>();

        ParseCloud.callFunctionInBackground("sharingCreditCode", params, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> results, ParseException e) {
                if (e == null) {
                    LBCredit credit = null;
                    // An empty result reports a null credit with a null error and leaves the cache
                    // unchanged.
                    if(results.size() > 0) {
                        credit = new LBCredit(null).creditWithObject(results.get(0));
                        LBCreditCode creditCode = new LBCreditCode();
                        creditCode.creditCode = credit.creditCode;
                        creditCode.creditValue = credit.value;
                        preferences.setLBCreditCodeChachedValue(creditCode);
                    }

                    LBCredit.this.completation(credit,e);
                } else {
                    Logcat.e(e.getMessage(),e);

                }
            }
        });
    }

}
