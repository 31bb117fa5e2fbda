/*
 * Orders users by first name without regard to case, lower-casing with the default locale; a null
 * first name throws.
 */
package com.quaritra.compliance.androidv17.utils;

import com.quaritra.compliance.androidv17.database.entities.User;

import java.util.Comparator;

public class UserComparator implements Comparator<User> {

    @Override
    public int compare(User lhs, User rhs) {
        return lhs.firstName.toLowerCase().compareTo(rhs.firstName.toLowerCase());
    }
}
