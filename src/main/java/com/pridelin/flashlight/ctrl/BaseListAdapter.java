/*
 * Empty abstract BaseAdapter subclass that ArrayListAdapter builds on.
 */
package com.pridelin.flashlight.ctrl;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {
    
}
