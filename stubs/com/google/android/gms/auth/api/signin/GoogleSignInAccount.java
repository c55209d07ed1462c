/*
 * Stand-in for Google Play services' GoogleSignInAccount (Play services is not available here):
 * the account that the stand-in sign-in screen (SignInActivity) signs in. Everything in it is made
 * from the account's name: the email is NAME@gmail.com (or NAME itself when it already holds an
 * '@'), the id is a number made from the email's hash (GoogleAuthUtil.getAccountId gives the same
 * one), the id token is made from the id and the name, the display name is the name, and the photo
 * URL is made from the id. It travels in an Intent's extras as a Bundle.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

public final class GoogleSignInAccount {

    /** The extra under which SignInActivity returns the account. */
    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    private GoogleSignInAccount(String id, String idToken, String email, String displayName,
                                Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    /** The account signed in under the given name. */
    static GoogleSignInAccount forName(String name) {
        String email = name.indexOf('@') >= 0 ? name : name + "@gmail.com";
        // Same formula as GoogleAuthUtil.getAccountId.
        String id = Long.toString(100000000000L
                + (email.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL));
        String idToken = "stand-in-id-token." + id + "." + name;
        Uri photoUrl = Uri.parse("https://photos.invalid/" + id + ".jpg");
        return new GoogleSignInAccount(id, idToken, email, name, photoUrl);
    }

    Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("idToken", idToken);
        b.putString("email", email);
        b.putString("displayName", displayName);
        b.putString("photoUrl", photoUrl == null ? null : photoUrl.toString());
        return b;
    }

    /** The account in b, or null when b is null or holds no account id. */
    static GoogleSignInAccount fromBundle(Bundle b) {
        if (b == null || b.getString("id") == null) {
            return null;
        }
        String photo = b.getString("photoUrl");
        return new GoogleSignInAccount(b.getString("id"), b.getString("idToken"),
                b.getString("email"), b.getString("displayName"),
                photo == null ? null : Uri.parse(photo));
    }

    /** The Android account of the email, of type "com.google"; null without an email. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", email=" + email + "}";
    }
}
