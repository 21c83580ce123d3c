/*
 * An ArrayList whose add, get and iterator lock on the list. Instead of throwing, they report the
 * exception to Firebase Crash and return false or null, so get(5) on a three-element list yields
 * null. Other list methods keep plain ArrayList behaviour.
 */
package br.com.welvilio.intoyou.model;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Iterator;

public class SafeList<T> extends ArrayList<T> {

    public SafeList() {
    }

    @Override
    public boolean add(T e) {
        try {
            synchronized (this) {
                return super.add(e);
            }
        } catch (Exception e1) {
            FirebaseCrash.report(e1);
            return false;
        }
    }

    @Override
    public T get(int index) {
        try {
            synchronized (this) {
                return super.get(index);
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            return null;
        }
    }

    @Override
    public Iterator<T> iterator() {
        try {
            synchronized (this) {
                return super.iterator();
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            return null;
        }
    }
}
