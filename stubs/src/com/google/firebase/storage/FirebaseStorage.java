// Stand-in for com.google.firebase.storage.FirebaseStorage (Cloud Storage for Firebase 11.x). The
// app only keeps the instance; it stores nothing through it.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    /**
     * Unlike Firebase's, never needs a default FirebaseApp.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }
}
