// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database 11.x). The
// in-memory tree never refuses a read, so none is ever made; listeners only name the type.
package com.google.firebase.database;

public class DatabaseError {
}
