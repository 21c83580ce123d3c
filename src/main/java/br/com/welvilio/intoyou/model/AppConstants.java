/*
 * Holds shared static values: a fixed array of user ids, three colors built with
 * android.graphics.Color, and two Picasso transformations that ShapeBuilder builds once when the
 * class loads, with radius 5 and 10 and oval off.
 */
package br.com.welvilio.intoyou.model;

import android.graphics.Color;

import br.com.welvilio.intoyou.view.image.ShapeBuilder;

import com.squareup.picasso.Transformation;

public class AppConstants {

    public static final String[] instantMatchUserIds = {"2IpbvT53vESo3zQzxLaMYieoERD2", "EsU6CPFIh1N5IIbsNaQo2uhykpA2", "AvDE9DOFk2T7Qlmmh3jPDGom9sY2", "GH7efZ9Fd9em6AAZRBkHgIxaqpA2"};

    public static final int colorMaroon = Color.rgb(128, 0, 0);
    /**
     * Same blue as colorBlueSoft, but with alpha 200 of 255 where colorBlueSoft uses 100, so this
     * one is more opaque.
     */
    public static final int colorBlueStrong = Color.argb(200, 0, 0, 255);
    public static final int colorBlueSoft = Color.argb(100, 0, 0, 255);

    public static final Transformation roundedSmall = new ShapeBuilder().radius(5f).oval(false).build();
    public static final Transformation roundedLarge = new ShapeBuilder().radius(10f).oval(false).build();
}
