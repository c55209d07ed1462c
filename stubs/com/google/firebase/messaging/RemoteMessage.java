/*
 * Stand-in for Firebase messaging's RemoteMessage (the Firebase SDK is not served here): a
 * message as the push service hands it to the app.
 */
package com.google.firebase.messaging;

public class RemoteMessage {
}
