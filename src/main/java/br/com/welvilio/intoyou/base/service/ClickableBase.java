/*
 * DrawerActivity subclass that also implements View.OnClickListener and adds no members of its
 * own.
 */
package br.com.welvilio.intoyou.base.service;

import android.view.View;

import br.com.welvilio.intoyou.base.DrawerActivity;

public class ClickableBase extends DrawerActivity implements View.OnClickListener {
}
