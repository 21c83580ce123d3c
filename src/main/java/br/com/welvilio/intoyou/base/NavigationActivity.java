/*
 * Wires a bottom navigation bar for toolbar screens and tints its items by checked state.
 * initBottomNavigation must run after the layout holding layout_bottomnav is set and before
 * applyNavColors, which otherwise meets a null bar.
 */
package br.com.welvilio.intoyou.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import br.com.welvilio.intoyou.R;

public abstract class NavigationActivity extends ToolbarActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    protected BottomNavigationView bottomNavigation;

    protected void initBottomNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.layout_bottomnav);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    protected void applyNavColors(String activeColor, String inactiveColor) {
        int selA = Color.parseColor(activeColor);
        int selI = Color.parseColor(inactiveColor);

        // ColorStateList takes the first state that matches, so an unchecked item gets
        // inactiveColor and a checked one activeColor, for example "#9E9E9E" versus "#FF4081";
        // Color.parseColor throws on a string it cannot read.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[]{
                selI,
                selA
        };

        ColorStateList stateList = new ColorStateList(states, colors);
        bottomNavigation.setItemTextColor(stateList);
        bottomNavigation.setItemIconTintList(stateList);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped item as selected; subclasses override this to act on the
        // choice.
        return true;
    }
}
