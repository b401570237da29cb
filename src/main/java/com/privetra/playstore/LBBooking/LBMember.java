/*
 * Parse user subclass for the "_User" class with helpers for names. setFirstName saves the first
 * name it replaces as screenName, but only when no screenName exists yet. getFullName joins the
 * first name, or the screen name when there is no first name, with the last name.
 */
package com.privetra.playstore.LBBooking;

import com.parse.ParseClassName;
import com.parse.ParseUser;

@ParseClassName("_User")
public class LBMember extends ParseUser {

    public void setFirstName (String firstName) {
        if(getString("screenName") == null && getString("firstName") != null) {
            put("screenName", getString("firstName"));
        }

        put ("firstName", firstName);
    }

    public void setLastName (String lastName) {
        put ("lastName", lastName);
    }

    public String getFullName () {
        StringBuffer fullName = new StringBuffer();
        String firstName = getString("firstName");
        if(firstName != null) {
            fullName.append(firstName);
        }
        else {
            String screenName = getString("screenName");
            if(screenName != null) {
                fullName.append(screenName);
            }
        }
        String lastName = getString("lastName");
        if(lastName != null) {
            // With no first name and no screen name, the result starts with a space.
            fullName.append(" ");
            fullName.append(lastName);
        }
        return fullName.toString();
    }

    public String getSafeEmail() {
        String email = getString("email");
        if(email == null) {
            email = "";
        }
        return email;
    }

}
